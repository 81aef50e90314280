/*
 * Drives a contextual action mode on top of an ActionBarContextView. Title, subtitle and custom
 * view reads and writes go straight to that view. A MenuBuilder created here holds the items and
 * routes selections through this object to the supplied ActionModeCallback. The callback's prepare
 * and destroy hooks run from invalidate and finish, and finish reports destruction only once.
 */
package actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ActionModeImpl extends ActionMode implements MenuBuilder.Callback {
    /**
     * The view that shows and stores the title, subtitle and custom view; the getters read them
     * back from it rather than from fields here.
     */
    private ActionBarContextView contextView;
    private Context context;
    private ActionMode.ActionModeCallback callback;
    private MenuBuilder menu;
    /**
     * Held weakly so this mode does not keep a custom view alive; getCustomView returns null if
     * none was set or the view has been collected.
     */
    private WeakReference<View> customViewRef;
    private boolean titleOptional;
    private boolean finished;
    public ActionModeImpl(Context context, ActionBarContextView actionBar, ActionMode.ActionModeCallback callback, boolean titleOptional) {
        this.context = context;
        this.contextView = actionBar;
        this.callback = callback;
        // The menu is built on the context view's context, and items added to it show as actions
        // when there is room unless they say otherwise.
        this.menu = new MenuBuilder(actionBar.getContext()).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Registering this object routes item selections to onMenuItemSelected and mode changes to
        // onMenuModeChange.
        this.menu.setCallback(this);
        this.titleOptional = titleOptional;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        return this.callback.onActionItemClicked(this, menuItem);
    }

    /**
     * Re-runs onPrepareActionMode before showing the overflow menu.
     */
    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
        this.invalidate();
        this.contextView.showOverflowMenu();
    }

    @Override
    public void finish() {
        if (this.finished) {
            return;
        }
        // The flag is set before the callback runs, so a finish call made from inside
        // onDestroyActionMode returns early instead of reporting destruction twice.
        this.finished = true;
        this.callback.onDestroyActionMode(this);
    }

    @Override
    public View getCustomView() {
        WeakReference<View> weakReference = this.customViewRef;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }
    @Override
    public Menu getMenu() {
        return this.menu;
    }
    @Override
    public MenuInflater getMenuInflater() {
        return new ActionMenuInflater(this.contextView.getContext());
    }
    @Override
    public CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }
    @Override
    public CharSequence getTitle() {
        return this.contextView.getTitle();
    }
    @Override
    public void invalidate() {
        this.callback.onPrepareActionMode(this, this.menu);
    }
    @Override
    public boolean isTitleOptional() {
        return this.contextView.isTitleOptional();
    }
    @Override
    public void setCustomView(View view) {
        this.contextView.setCustomView(view);
        this.customViewRef = view != null ? new WeakReference<>(view) : null;
    }
    @Override
    public void setSubtitle(int resId) {
        // Resource ids are resolved with the context passed to the constructor, not the context
        // view's context.
        this.setSubtitle(this.context.getString(resId));
    }
    @Override
    public void setSubtitle(CharSequence charSequence) {
        this.contextView.setSubtitle(charSequence);
    }
    @Override
    public void setTitle(int resId) {
        this.setTitle(this.context.getString(resId));
    }
    @Override
    public void setTitle(CharSequence charSequence) {
        this.contextView.setTitle(charSequence);
    }
    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        super.setTitleOptionalHint(titleOptional);
        this.contextView.setTitleOptional(titleOptional);
    }
}
