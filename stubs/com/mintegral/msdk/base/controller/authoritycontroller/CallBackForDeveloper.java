// Stand-in for the Mintegral ad SDK (com.mintegral.msdk): the privacy pop-up's callback.
package com.mintegral.msdk.base.controller.authoritycontroller;

public interface CallBackForDeveloper {
    void onAuthorityInfoBean(AuthorityInfoBean bean);

    void onShowPopWindowStatusSucessful();

    void onShowPopWindowStatusFaile(String error);
}
