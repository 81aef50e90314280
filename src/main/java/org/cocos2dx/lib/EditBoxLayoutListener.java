package org.cocos2dx.lib;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class EditBoxLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final Cocos2dxEditBox.TextInput owner;

    EditBoxLayoutListener( Cocos2dxEditBox.TextInput owner) {
        this.owner = owner;
    }

    // A visible frame shrunk by more than a quarter of the screen height counts as the keyboard being shown.
    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        this.owner.getWindowVisibleDisplayFrame(r);
        int heightDiff = this.owner.getRootView().getHeight() - (r.bottom - r.top);
        // For example, with screenHeight 2000 the threshold is 500, and a 1200-high frame under a
        // 2000 root gives 800, so the keyboard counts as shown.
        if (heightDiff > this.owner.screenHeight / 4) {
            this.owner.keyboardVisible = true;
        } else if (this.owner.keyboardVisible) {
            this.owner.keyboardVisible = false;
            // Hides only on the shown-to-hidden transition, not on every layout pass.
            this.owner.editBox.hide();
        }
        // layoutBottom is recorded once, the first time the frame bottom differs from the root
        // height.
        if (this.owner.layoutBottom == 0 && r.bottom != this.owner.getRootView().getHeight()) {
            this.owner.layoutBottom = r.bottom;
        }
    }
}
