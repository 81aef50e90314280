/*
 * Holds client and device attributes as public fields that callers assign directly, and turns them
 * into a JSON object string through toString. There is no constructor logic or validation, so
 * whatever values the fields hold when toString is called are what get written.
 */
package com.linecorp.common.android.growthy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GrowthyClientInfo
{
    public String       applicationIdentifier;  //애플리케이션 식별자
    public String       applicationVersion;     //애플리케이션 버전명
    public int          platformType;
    public String       platformVersion;
    public String       terminalIdentifier;     //단말 ID
    public String       deviceName;             //단말명
    public String       countryCode;            //UserCountry
    public String       languageCode;           //UserLanguage
    public int          networkStatus;          //통신환경
    public int          loginType;
    public String       providerKey;
    public String       mobileCountryCode;      //The Mobile Country Code(MCC)
    public String       mobileNetworkCode;      //The Mobile Network Code(MNC)
    public String       marketCode;
    public String       clientTimestamp;
    public String       sdkVersion;

    @Override
    public String toString()
    {
        // Collects every field into a HashMap keyed by its field name, so key order in the output
        // follows the map and not the declaration order.
        Map<String, Object> infoMap = new HashMap<String, Object>();
        infoMap.put("sdkVersion", sdkVersion);
        infoMap.put("applicationIdentifier", applicationIdentifier);
        infoMap.put("applicationVersion", applicationVersion);
        // The int fields platformType, networkStatus and loginType are boxed into the map, so they
        // come out as JSON numbers rather than strings.
        infoMap.put("platformType", platformType);
        infoMap.put("platformVersion", platformVersion);
        infoMap.put("terminalIdentifier", terminalIdentifier);
        infoMap.put("deviceName", deviceName);
        infoMap.put("countryCode", countryCode);
        infoMap.put("languageCode", languageCode);
        infoMap.put("networkStatus", networkStatus);
        infoMap.put("loginType", loginType);
        infoMap.put("providerKey", providerKey);
        infoMap.put("mobileCountryCode", mobileCountryCode);
        infoMap.put("mobileNetworkCode", mobileNetworkCode);
        infoMap.put("marketCode", marketCode);
        infoMap.put("clientTimestamp", clientTimestamp);
        // Building a JSONObject from the map lets the library do the quoting and escaping of
        // string values, which a hand-built string would have to do itself.
        JSONObject infoObject = new JSONObject(infoMap);
        
        return infoObject.toString();
    }
}
