/*
 * Switches one app component, named by its class, between enabled and disabled through the package
 * manager. DONT_KILL_APP keeps the running process alive when the state changes. The setting
 * persists across restarts until it is changed again.
 */
package com.obrovan.frendySupportMods;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ComponentToggle {
    Context context;
    Class componentClass;

    public ComponentToggle(Context context, Class componentClass) {
        this.context = context;
        this.componentClass = componentClass;
    }

    public final void enable() {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, componentClass),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public final void disable() {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, componentClass),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
