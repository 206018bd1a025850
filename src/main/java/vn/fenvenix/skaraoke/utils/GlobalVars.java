/*
 * At most one loading dialog is kept in a static field. showLoading does nothing while it is
 * showing, and hideLoading dismisses it. The alert helpers show a titled dialog with a single OK
 * button.
 */
package vn.fenvenix.skaraoke.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class GlobalVars {
    /**
     * Static, so the dialog and its context outlive the screen that opened it until it is
     * replaced; the tests reset it by reflection.
     */
    private static ProgressDialog loading;

    public static void showLoading(Context context) {
        if (loading != null && loading.isShowing()) {
            return;
        }
        // A dismissed dialog is not reused; a new one is built for the given context.
        loading = new ProgressDialog(context);
        loading.setMessage("Đang tải dữ liệu...");
        loading.setCancelable(false);
        loading.show();
    }

    public static void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public static void showAlertWithMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void showAlertNoInternet(Context context) {
        showAlertWithMessage(context, "Lỗi kết nối", "Không kết nối được internet, bạn hãy kiểm tra lại mạng.");
    }
}
