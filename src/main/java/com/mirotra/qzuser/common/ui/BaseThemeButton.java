package com.mirotra.qzuser.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that registers itself in the Theme system when constructed.<br/>
 * Subclasses implement {@link #registerThemeButton()} and {@link #resetThemeButton()}.
 */
public abstract class BaseThemeButton extends Button {

    // ----------------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------------

    /**
     * Instantiates a new BaseThemeButton.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public BaseThemeButton(Context context) {
        // super must run first, so the view is fully built by the base Button before registration.
        super(context);
        // Runs inside the base constructor, before subclass field initializers, so implementations
        // must not depend on their own fields.
        registerThemeButton();
    }

    /**
     * Instantiates a new BaseThemeButton.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public BaseThemeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same rule as above: subclass fields are still unset when this runs.
        registerThemeButton();
    }

    /**
     * Instantiates a new BaseThemeButton.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This may either be
     *                 an attribute resource, whose value will be retrieved from the current theme,
     *                 or an explicit style resource.
     */
    public BaseThemeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor registers exactly once; a new constructor must also call this.
        registerThemeButton();
    }

    // ----------------------------------------------------------------------------------
    // Abstract methods
    // ----------------------------------------------------------------------------------

    /**
     * Register BaseThemeButton in the Theme system.<br/>
     * Called from every constructor.
     */
    protected abstract void registerThemeButton();

    /**
     * Reset button to its default state.
     */
    protected abstract void resetThemeButton();
}
