package com.lanrato.riversdk.action;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.tca.model.Trigger;

/**
 * An action run when a tracked event (Trigger) matches it. Subclasses say when they are active
 * and what they do.
 */
public abstract class TcaAction {

    protected final String name;

    public TcaAction(String name) {
        this.name = name;
    }

    public abstract String getTag();

    public abstract void init(Context context);

    public abstract void process(Context context, Trigger trigger);

    public abstract int getStage();

    public abstract boolean isActivated();

    /**
     * True when the context is an Activity that is neither finishing nor destroyed.
     */
    public boolean isValidActivity(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
