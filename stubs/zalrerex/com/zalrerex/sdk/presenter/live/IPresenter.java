// Stand-in for the live-class SDK's IPresenter (com.zalrerex.sdk.presenter.live): a presenter that can be torn down.
package com.zalrerex.sdk.presenter.live;

public interface IPresenter {
    void destroy();
}
