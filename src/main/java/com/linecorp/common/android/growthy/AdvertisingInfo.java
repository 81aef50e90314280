package com.linecorp.common.android.growthy;

public class AdvertisingInfo
{
	/**
	 * 광고 식별자 문자열
	 */
	private String mAdvertisingId;

	/**
	 * 광고 식별자 사용 여부
	 */
	private boolean mIsAdIdentifierEnabled;
	
	/**
	 * 생성자
	 * 
	 * @param advertisingId 광고 식별자 문자열
	 * @param isAdIdentifierEnabled 광고 식별자 사용 여부
	 */
	public AdvertisingInfo(String advertisingId, boolean isAdIdentifierEnabled)
	{
		mAdvertisingId = advertisingId;
		mIsAdIdentifierEnabled = isAdIdentifierEnabled;
	}
	
	/**
	 * 광고 식별자 문자열을 반환합니다.
	 * @return 광고 식별자 문자열
	 */
	public String getAdvertisingId() {
		return mAdvertisingId;
	}
	
	/**
	 * 광고 식별자 사용 여부를 반환합니다.
	 * @return 광고 식별자 사용 여부
	 */
	public boolean getIsAdIdentifierEnabled() {
		return mIsAdIdentifierEnabled;
	}
	
	/**
	 * 광고 식별자 정보를 지정합니다.
	 * @param advertisingId 광고 식별자 문자열
	 * @param isAdIdentifierEnabled 광고 식별자 사용 여부
	 */
	public void setAdvertisingInfo(String advertisingId, boolean isAdIdentifierEnabled) {
		// Null becomes an empty string here, so values set through this method never read back as
		// null. The constructor stores its argument unchanged.
		mAdvertisingId = (advertisingId == null) ? "" : advertisingId;
		mIsAdIdentifierEnabled = isAdIdentifierEnabled;
	}
}
