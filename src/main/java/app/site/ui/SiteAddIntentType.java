/*
 * Three kinds of site-add request: by address, FEN or QR.
 */
package app.site.ui;

public enum SiteAddIntentType {
  SITE_ADD_INTENT_TYPE_ADDRESS,
  SITE_ADD_INTENT_TYPE_FEN,
  SITE_ADD_INTENT_TYPE_QR;
}
