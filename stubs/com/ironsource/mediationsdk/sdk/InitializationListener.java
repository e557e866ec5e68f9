// Stand-in for IronSource's init callback: called by the IronSource stand-in when init completes.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
