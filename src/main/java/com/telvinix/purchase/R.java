package com.telvinix.purchase;

public final class R {

    public static final class style {
        public static final int AppBaseTheme = 2131230841;
        public static final int AppTheme = 2131230842;
    }

    public static final class string {
        public static final int samsung_dlg_msg_payment_cancelled = 2131099752;
        public static final int samsung_dlg_msg_payment_success = 2131099753;
        public static final int samsung_dlg_title_payment_cancelled = 2131099754;
        public static final int samsung_dlg_title_payment_error = 2131099755;
        public static final int samsung_dlg_title_payment_success = 2131099756;
        public static final int samsung_dlg_title_samsungaccount_authentication = 2131099757;
        public static final int samsung_in_app_purchase = 2131099758;
        public static final int samsung_invalid_iap_package = 2131099759;
        public static final int samsung_msg_authentication_has_been_cancelled = 2131099760;
        public static final int samsung_msg_failed_to_initialize_iap = 2131099761;
        public static final int samsung_msg_failed_to_load_list_of_product = 2131099762;
        public static final int samsung_msg_failed_to_load_list_of_purchase = 2131099763;
        public static final int samsung_msg_iap_is_not_installed = 2131099764;
        public static final int samsung_msg_iap_service_bind_failed = 2131099765;
        public static final int samsung_msg_iap_upgrade_is_requred = 2131099766;
        public static final int samsung_msg_invalid_purchase = 2131099767;
        public static final int samsung_msg_payment_was_not_processed_successfully = 2131099768;
        public static final int samsung_purchase_is_not_bought = 2131099769;
        public static final int samsung_waiting_ing = 2131099770;
        public static final int tstore_dialog_cancel = 2131099807;
        public static final int tstore_dialog_ok = 2131099808;
        public static final int tstore_error = 2131099809;
        public static final int tstore_success = 2131099810;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837643;
    }
}
