/*
 * Shows a captured screenshot, decoded from the file at path, inside a fragment that the game
 * hides and reshows instead of recreating. Callers set path, needUpLoad, titleType and titleText
 * before the fragment is created or unhidden. show() reads them in onCreateView and again each
 * time onHiddenChanged reports the fragment visible. Every close route hides the fragment on the
 * UI thread and then queues the native Java2C callbacks on the GL thread through GameManager, with
 * any save or share call queued before the close notice.
 */
package shell.support;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brimemex.flzj.R;

import shell.gamelib.GameManager;
import shell.jni.Java2C;

public class FragmentGameScreenshot extends Fragment {
    //path 路径
    public String path;
    /**
     * Used only when needUpLoad is true: 0 selects the congratulation layout with titleText and an
     * automatic save, and any other value selects the plain upload layout.
     */
    public int titleType;
    public String titleText;
    public final static String FRAGMENT_TAG = "screenshot_fragment";
    RelativeLayout relativeLayout;
    public boolean needUpLoad;
    /**
     * Assigned in show(), so it stays null until onCreateView has run; setAutoCloseCountDown
     * depends on that.
     */
    private TextView autoCloseCountDownText;
    public FragmentGameScreenshot() {
        path = "";
        titleText = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.game_fragment_screenshot, container, false);
        // show() runs before the view is returned and attached, which works because it only looks
        // up views inside relativeLayout.
        show();
        return relativeLayout;
    }


    /**
     * 点击取消按钮
     */
    private View.OnClickListener closeBtnListen = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Hides rather than removes the fragment, keeping its view for the next
            // onHiddenChanged(false). Every Java2C call in this class is made on the GL thread, so
            // the close notice is posted there.
            getFragmentManager().beginTransaction().hide(FragmentGameScreenshot.this).commit();
            GameManager.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Java2C.onPhotoShowCloseClicked();
                }
            });
        }
    };

    /**
     * 点击上传按钮
     */
    private View.OnClickListener upLoadBtnListen = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            getFragmentManager().beginTransaction().hide(FragmentGameScreenshot.this).commit();
            GameManager.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Both calls sit in one Runnable, so the save is handled before the close
                    // notice.
                    Java2C.onSaveToAlbumClicked();
                    Java2C.onPhotoShowCloseClicked();
                }
            });
        }
    };

    /**
     * 点击分享朋友圈按钮
     */
    private View.OnClickListener shareFriendBtnListen = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            getFragmentManager().beginTransaction().hide(FragmentGameScreenshot.this).commit();
            GameManager.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Same order as the upload button: share first, then the close notice, in one
                    // GL-thread task.
                    Java2C.onShareToFriendClicked();
                    Java2C.onPhotoShowCloseClicked();
                }
            });
        }
    };

    private void show(){
        ((ImageView) relativeLayout.findViewById(R.id.screenshot_image)).setImageBitmap(getBitMap());
        // Rebinds the image, views and listeners each time it runs, so it can be called on every
        // reshow.
        relativeLayout.findViewById(R.id.sc_image_close).setOnClickListener(closeBtnListen);

        final ImageView upLoadIcon = relativeLayout.findViewById(R.id.sc_icon_up_save);
        upLoadIcon.setOnClickListener(upLoadBtnListen);
        final TextView upLoadText = relativeLayout.findViewById(R.id.sc_text_up_save);
        final ImageView shareFriendIcon = relativeLayout.findViewById(R.id.sc_icon_share_friend);
        shareFriendIcon.setOnClickListener(shareFriendBtnListen);
        final TextView shareFriendText = relativeLayout.findViewById(R.id.sc_text_share_friend);
        final ImageView congImage = relativeLayout.findViewById(R.id.sc_image_gongxi);
        final TextView titleName = relativeLayout.findViewById(R.id.sc_text_title_name);
        autoCloseCountDownText = relativeLayout.findViewById(R.id.sc_auto_close_count_down);
        //上传
        if(needUpLoad){
            // A title of type 0 saves the picture without a tap: the save is queued on the GL
            // thread at once, and the upload controls are hidden.
            if(titleType == 0){
                upLoadIcon.setVisibility(View.GONE);
                upLoadText.setVisibility(View.GONE);
                congImage.setVisibility(View.VISIBLE);
                titleName.setVisibility(View.VISIBLE);
                titleName.setText(titleText);
                GameManager.getInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Java2C.onSaveToAlbumClicked();
                    }
                });
            } else{
                congImage.setVisibility(View.GONE);
                titleName.setVisibility(View.GONE);
                upLoadIcon.setVisibility(View.VISIBLE);
                upLoadText.setVisibility(View.VISIBLE);
            }
        } else{
            upLoadIcon.setVisibility(View.GONE);
            upLoadText.setVisibility(View.GONE);
            congImage.setVisibility(View.GONE);
            titleName.setVisibility(View.GONE);
        }

        // 上传和分享按钮始终隐藏
        upLoadIcon.setVisibility(View.GONE);
        // These unconditional hides come after the branches above, so the upload and share
        // controls end up hidden whatever the branches set; in effect the branches only decide
        // congImage and titleName.
        upLoadText.setVisibility(View.GONE);
        shareFriendIcon.setVisibility(View.GONE);
        shareFriendText.setVisibility(View.GONE);
    }

    /*获得图片Bitmap*/
    private Bitmap getBitMap(){
        // decodeFile returns null when the file is missing or cannot be decoded, which leaves the
        // ImageView without a bitmap rather than throwing.
        return BitmapFactory.decodeFile(path);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible refreshes the view, picking up a new path or title set while
        // the fragment was hidden.
        if(!hidden){
            show();
        }
    }

    public void setAutoCloseCountDown(String s){
        // Must be called after onCreateView; before that the text view is still null.
        autoCloseCountDownText.setText(s);
    }

    /**
     * Same close sequence as the close button, for callers that close the preview without a tap.
     */
    public void closeScreenShotImage(){
        getFragmentManager().beginTransaction().hide(this).commit();
        GameManager.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Java2C.onPhotoShowCloseClicked();
            }
        });
    }
}
