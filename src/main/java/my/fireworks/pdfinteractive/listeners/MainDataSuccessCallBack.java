/*
 * Callback interface with one method that receives a parsed InteractionDetailsResponse.
 */
package my.fireworks.pdfinteractive.listeners;

import my.fireworks.pdfinteractive.model.articles.InteractionDetailsResponse;

public interface MainDataSuccessCallBack {
    void onMainDataSuccess(InteractionDetailsResponse mainDataResponse);
}
