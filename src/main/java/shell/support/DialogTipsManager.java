/*
 * Builds one prepared AlertDialog.Builder per DialogEnum constant and shows a chosen one on
 * demand, so startup, update and error flows can raise a modal prompt with a single call.
 * initDialog must run before show, and after GameContext.CONTEXT is set, because it creates every
 * builder against that context. It also wires each builder's buttons to the private click
 * listeners, which finish the activity, continue the update or loading steps through GameContext,
 * or just close the dialog. Titles come from text resources keyed by the constant's name, while
 * messages are passed in by the caller. The last dialog shown is kept in currDialog so dismiss()
 * can close it from outside.
 */
package shell.support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

import shell.gamelib.GameContext;
import shell.gamelib.GameHandler;

/**
 * 对话框提示
 */
public class DialogTipsManager {
    private final CharSequence confirmText = "OK";
    private final CharSequence cancelText = "Cancel";
    private static DialogTipsManager INSTANCE;
    private AlertDialog currDialog;
    private Map<DialogEnum, AlertDialog.Builder> dialog_map = new HashMap<DialogEnum, AlertDialog.Builder>();

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static DialogTipsManager getInstance(){
        if (INSTANCE == null){
            INSTANCE = new DialogTipsManager();
        }
        return INSTANCE;
    }

    public DialogTipsManager(){}

    /**
     * Fills dialog_map with one builder per constant, and calling it again replaces every builder.
     * One instance of each listener is shared by all dialogs. Dialogs whose only button is OK end
     * the app when it is pressed. SDK_INIT_DIALOG gets a title but no buttons, so it closes only
     * through the back key handled in show or through dismiss().
     */
    public void initDialog(){
        OnClickFinish onClickFinish = new OnClickFinish();
        OnClickCancel onClickCancel = new OnClickCancel();
        OnClickUpdateForce onClickUpdateForce = new OnClickUpdateForce();
        OnClickUpdate onClickUpdate = new OnClickUpdate();
        OnClickContinueGame onClickContinueGame = new OnClickContinueGame();
        OnClickContinueCheckUpdate onClickContinueCheckUpdate = new OnClickContinueCheckUpdate();

        //内存空间不足提示框
        dialog_map.put(DialogEnum.NOT_ENOUGH_FREE, createBuilder(DialogEnum.NOT_ENOUGH_FREE.getTitle()));
        dialog_map.get(DialogEnum.NOT_ENOUGH_FREE).setPositiveButton(confirmText, onClickFinish);

        //外置存储器错误
        dialog_map.put(DialogEnum.EXTERNAL_STORAGE_ERROR, createBuilder(DialogEnum.EXTERNAL_STORAGE_ERROR.getTitle()));
        dialog_map.get(DialogEnum.EXTERNAL_STORAGE_ERROR).setPositiveButton(confirmText, onClickFinish);

        //脚本加载异常
        dialog_map.put(DialogEnum.ROBOT_SCRIPT_ERROR, createBuilder(DialogEnum.ROBOT_SCRIPT_ERROR.getTitle()));
        dialog_map.get(DialogEnum.ROBOT_SCRIPT_ERROR).setPositiveButton(confirmText, onClickFinish);

        //退出游戏
        dialog_map.put(DialogEnum.EXIT_GAME, createBuilder(DialogEnum.EXIT_GAME.getTitle()));
        // EXIT_GAME is the one dialog whose Cancel just closes it; its OK finishes the activity.
        dialog_map.get(DialogEnum.EXIT_GAME).setPositiveButton(confirmText, onClickFinish);
        dialog_map.get(DialogEnum.EXIT_GAME).setNegativeButton(cancelText, onClickCancel);

        //提示更新,需要强制更新
        dialog_map.put(DialogEnum.UPDATE_FORCE, createBuilder(DialogEnum.UPDATE_FORCE.getTitle()));
        // OK starts the download only after the free-space check in OnClickUpdateForce; Cancel
        // finishes the activity, so declining a forced update ends the app.
        dialog_map.get(DialogEnum.UPDATE_FORCE).setPositiveButton(confirmText, onClickUpdateForce);
        dialog_map.get(DialogEnum.UPDATE_FORCE).setNegativeButton(cancelText, onClickFinish);

        //提示更新,但本地已经有备用的缓存apk
        dialog_map.put(DialogEnum.UPDATE_FORCE_APK_EXIST, createBuilder(DialogEnum.UPDATE_FORCE_APK_EXIST.getTitle()));
        dialog_map.get(DialogEnum.UPDATE_FORCE_APK_EXIST).setPositiveButton(confirmText, onClickUpdateForce);
        dialog_map.get(DialogEnum.UPDATE_FORCE_APK_EXIST).setNegativeButton(cancelText, onClickFinish);

        //更新失败
        dialog_map.put(DialogEnum.UPDATE_FAILD, createBuilder(DialogEnum.UPDATE_FAILD.getTitle()));
        dialog_map.get(DialogEnum.UPDATE_FAILD).setPositiveButton(confirmText, onClickFinish);

        //没有网络连接
        dialog_map.put(DialogEnum.NOT_IN_NETWORK, createBuilder(DialogEnum.NOT_IN_NETWORK.getTitle()));
        dialog_map.get(DialogEnum.NOT_IN_NETWORK).setPositiveButton(confirmText, onClickFinish);

        //提示更新
        dialog_map.put(DialogEnum.UPDATE, createBuilder(DialogEnum.UPDATE.getTitle()));
        dialog_map.get(DialogEnum.UPDATE).setPositiveButton(confirmText, onClickUpdate);
        dialog_map.get(DialogEnum.UPDATE).setNegativeButton(cancelText, onClickFinish);

        //系统版本过低
        dialog_map.put(DialogEnum.ANDROID_SDK_LOW, createBuilder(DialogEnum.ANDROID_SDK_LOW.getTitle()));
        dialog_map.get(DialogEnum.ANDROID_SDK_LOW).setPositiveButton(confirmText, onClickFinish);
        // Here the roles are swapped: OK finishes the activity and Cancel goes on to the resource
        // copy step.
        dialog_map.get(DialogEnum.ANDROID_SDK_LOW).setNegativeButton(cancelText, onClickContinueGame);

        //继续检查更新
        dialog_map.put(DialogEnum.UPDATE_CONTINUE_CHECK, createBuilder(DialogEnum.UPDATE_CONTINUE_CHECK.getTitle()));
        // OK retries the update through OnClickContinueCheckUpdate; Cancel ends the app.
        dialog_map.get(DialogEnum.UPDATE_CONTINUE_CHECK).setPositiveButton(confirmText, onClickContinueCheckUpdate);
        dialog_map.get(DialogEnum.UPDATE_CONTINUE_CHECK).setNegativeButton(cancelText, onClickFinish);

        //SDK_INIT_FAIL
        dialog_map.put(DialogEnum.SDK_INIT_FAIL, createBuilder(DialogEnum.SDK_INIT_FAIL.getTitle()));
        dialog_map.get(DialogEnum.SDK_INIT_FAIL).setPositiveButton(confirmText, onClickFinish);

        // PERMISSION
        dialog_map.put(DialogEnum.PERMISSION, createBuilder(DialogEnum.PERMISSION.getTitle()));
        dialog_map.get(DialogEnum.PERMISSION).setPositiveButton(confirmText, onClickFinish);

        // UPDATE_CROSS_COPYMEDIA_FAILD
        dialog_map.put(DialogEnum.UPDATE_CROSS_COPYMEDIA_FAILD, createBuilder(DialogEnum.UPDATE_CROSS_COPYMEDIA_FAILD.getTitle()));
        dialog_map.get(DialogEnum.UPDATE_CROSS_COPYMEDIA_FAILD).setPositiveButton(confirmText, onClickFinish);

        // SDK_INIT_DIALOG
        dialog_map.put(DialogEnum.SDK_INIT_DIALOG, createBuilder(DialogEnum.SDK_INIT_DIALOG.getTitle()));
    }

    /**
     * 生成dialog
     */
    private AlertDialog.Builder createBuilder(CharSequence title){
        // setCancelable(false) stops a touch outside and the framework's own back handling from
        // closing the dialog, leaving the key listener set in show as the only back-key path.
        AlertDialog.Builder builder = new AlertDialog.Builder(GameContext.CONTEXT, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setCancelable(false);
        builder.setTitle(title);
        return builder;
    }

    /**
     * 显示提示框，点击返回键取消提示框
     */
    public void show(DialogEnum dialog, CharSequence msg){
        // Constants not registered by initDialog, or any constant before initDialog has run, are
        // ignored without a message.
        if (!dialog_map.containsKey(dialog)) return;
        AlertDialog.Builder builder = dialog_map.get(dialog);
        // msg must not be null. Because the builder is kept and reused, an empty msg leaves
        // whatever message an earlier show set on this same builder, and a non-empty one stays on
        // it for later calls too.
        if(msg.length()>0){
            builder.setMessage(msg);
        }
        // builder.show() makes a new AlertDialog on each call; only the newest is tracked, so
        // dismiss() cannot reach one shown earlier that is still open.
        currDialog = builder.show();
        currDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Dismisses on the first ACTION_DOWN of the back key, ignoring auto-repeat events;
                // because it dismisses rather than pressing a button, no button listener runs.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                }
                // Returning true for every key consumes all key events while the dialog has focus,
                // including the back key's ACTION_UP.
                return true;
            }
        });
    }

    /**
     * 取消当前的对话框
     */
    public void dismiss(){
        // Does nothing before any dialog has been shown.
        if (currDialog == null) return;
        currDialog.dismiss();
    }

    //点击返回按钮响应
    private class OnClickCancel implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // cancel() closes the dialog; no cancel listener is set on these builders, so nothing
            // else happens.
            dialog.cancel();
        }
    }

    //继续检查更新（下载失败时重新检查更新）
    private class OnClickContinueCheckUpdate implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // Which step is retried depends on why the update stopped: after a failed file
            // download the whole update check runs again, and for any other reason the download
            // message is resent to GameContext.HANDLER.
            if(GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE)){
                GameContext.WELCOM_AND_LOADING_VIEW.checkUpdate();
            }else{
                GameContext.HANDLER.sendMsg(GameHandler.MSG_DOWNLOAD_UPDATE);
            }
        }

    }

    //处理强制更新的时候，点击继续按钮
    private class OnClickUpdateForce implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // When the free-space check fails the download is not started; NOT_ENOUGH_FREE is
            // shown instead, and its OK finishes the activity.
            if(!AppUtil.haveEnoughFree(GameContext.PATH_SDCARD_RES, 500)){
                show(DialogEnum.NOT_ENOUGH_FREE,DialogEnum.NOT_ENOUGH_FREE.getMessage());
                return;
            }
            GameContext.HANDLER.sendMsg(GameHandler.MSG_DOWNLOAD_UPDATE);
        }

    }

    //处理提示更新的时候，点击继续按钮
    private class OnClickUpdate implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Unlike the forced path, no free-space check is made before the download starts.
            GameContext.HANDLER.sendMsg(GameHandler.MSG_DOWNLOAD_UPDATE);
        }

    }

    //系统版本过低时继续游戏
    private class OnClickContinueGame implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Skips the update path and goes straight on to copying resources in the loading view.
            GameContext.WELCOM_AND_LOADING_VIEW.checkCopyRes();
        }

    }

    //关闭应用程序
    private class OnClickFinish implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Dismisses first, then finishes the activity held in GameContext.CONTEXT through
            // AppUtil.
            AppUtil.activityFinish(GameContext.CONTEXT);
        }

    }

    public enum DialogEnum{
        /**
         * Each constant needs a matching pair of text entries, NAME_TITLE and NAME_MESSAGE,
         * because the getters build their lookup keys from name(); renaming a constant changes
         * both keys.
         */
        NOT_ENOUGH_FREE, EXIT_GAME, NOT_IN_NETWORK,ANDROID_SDK_LOW, UPDATE_FORCE, UPDATE_FAILD
        , UPDATE, UPDATE_FORCE_APK_EXIST, UPDATE_CONTINUE_CHECK,SDK_INIT_FAIL, PERMISSION, UPDATE_CROSS_COPYMEDIA_FAILD, EXTERNAL_STORAGE_ERROR, SDK_INIT_DIALOG, ROBOT_SCRIPT_ERROR;
        public String getMessage(){
            // For EXIT_GAME the key looked up is "EXIT_GAME_MESSAGE".
            return AppUtil.getTextString(this.name() + "_" + "MESSAGE");
        }
        public String getTitle(){
            return AppUtil.getTextString(this.name() + "_" + "TITLE");
        }
    }
}
