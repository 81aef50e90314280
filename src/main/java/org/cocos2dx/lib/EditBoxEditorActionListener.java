/*
 * Reacts to keyboard editor actions on the owning text input by reading its multiLine flag and
 * closing its edit box.
 */
package org.cocos2dx.lib;

import android.view.KeyEvent;
import android.widget.TextView;

class EditBoxEditorActionListener implements TextView.OnEditorActionListener {
    final Cocos2dxEditBox.TextInput owner;

    EditBoxEditorActionListener(Cocos2dxEditBox.TextInput owner) {
        this.owner = owner;
    }

    // Single-line input closes the edit box on any editor action.
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (!this.owner.multiLine) {
            this.owner.editBox.hide();
        }
        // Returning false leaves the action unconsumed, so the view's default editor handling
        // still runs.
        return false;
    }
}
