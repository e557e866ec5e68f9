// Stand-in for the publisher SDK's view callback: told when one of its views shows and is dismissed.
package com.lanrato.riversdk.core.callback;

public interface ShowViewCallback {
    void onViewShow();

    void onViewDismiss();
}
