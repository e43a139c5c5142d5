/*
 * Collects a rewash request for an order: a required reason text and up to four photos, picked
 * from the camera or the album through ImagePicker and shown in a four-column grid. Submitting
 * compresses each photo with Luban and uploads it. Every returned image id is added to fileList,
 * and once the number of replies equals the photo count, washagain sends the order id, text and
 * ids together. A 403 reply triggers a token refresh and a resend, and a 401 reply sends the user
 * to login. On success the order list is told to update, and the screen closes two seconds later.
 */
package com.solnomex.app.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.mslibs.api.CallBack;
import com.mslibs.utils.NotificationsUtil;
import com.solnomex.app.R;
import com.solnomex.app.adapter.ImagePickerAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.type.UserResponse;
import com.solnomex.app.user.UserLoginActivity;
import com.solnomex.app.utils.GlideImageLoader;
import com.solnomex.app.widget.FLActivity;
import com.solnomex.app.widget.SelectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class OrderBackwashingActivity extends FLActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    private RecyclerView imagerecyclerView;
    private ImagePickerAdapter adapter;
    private ArrayList<ImageItem> selImageList; //当前已选中的图片集合
    /**
     * Shared by the picker's selection limit, the adapter and the remaining-slot count worked out
     * on each pick.
     */
    private int maxImgCount = 4;               //允许选择图片最大数
    /**
     * Position the adapter reports for the add tile; any other position is a real image index.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;

    EditText editWord;
    String orderId;

    /**
     * Ids returned by the image upload endpoint; it is cleared on each submit so a retry does not
     * carry ids from an earlier attempt.
     */
    private List<String> fileList = new ArrayList<>();
    String text;


    ArrayList<ImageItem> images = null;  //当前选择后图片对象

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_order_backwashing);
        initImagePicker();
        linkUiVar();
        bindListener();
        ensureUi();
    }

    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        // Only the starting limit; each pick below resets it to the number of free slots.
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setSaveRectangle(false);                  //是否按矩形区域保存
        imagePicker.setCrop(false);                           //裁剪功能
    }

    @Override
    public void linkUiVar() {
        editWord = (EditText) findViewById(R.id.editWord);
        //图片展示
        imagerecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        selImageList = new ArrayList<>();
        // The adapter is built on the same selImageList instance that onActivityResult later fills
        // and passes back through setImages.
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);

        // Four columns, so one row can hold all maxImgCount images.
        imagerecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        imagerecyclerView.setHasFixedSize(true);
        imagerecyclerView.setAdapter(adapter);
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        // The dialog is only shown while the activity is not finishing, but it is returned either
        // way.
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case IMAGE_ITEM_ADD:
                List<String> names = new ArrayList<>();
                names.add("拍照");
                names.add("相册");
                showDialog(new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0: // 直接调起相机
                                //打开选择,本次允许选择的数量
                                ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                Intent intent = new Intent(OrderBackwashingActivity.this, ImageGridActivity.class);
                                intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); // 是否是直接打开相机
                                startActivityForResult(intent, REQUEST_CODE_SELECT);
                                break;
                            case 1:
                                //打开选择,本次允许选择的数量
                                ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                                Intent intentAlbum = new Intent(OrderBackwashingActivity.this, ImageGridActivity.class);
                                startActivityForResult(intentAlbum, REQUEST_CODE_SELECT);
                                break;
                        }
                    }
                }, names);
                break;
            default:
                //打开预览
                Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                // Passes the current image list so the preview screen can delete entries and
                // return what remains.
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE_ITEMS comes back from the picker and RESULT_CODE_BACK from the delete
        // preview; each is accepted only with its matching request code.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    // New picks are appended to the images already chosen.
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    // The preview returns the full remaining list, so the old list is replaced
                    // rather than merged.
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        }
    }

    @Override
    public void ensureUi() {
        fileList.clear();
        setNavbarTitleText("申请返洗");
        orderId = getIntent().getStringExtra("orderId");
        hideRight(false);
        getRight().setText("提交");
        getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the photo count before any upload starts; imageUpdataCallBack compares
                // count with it to know when the last id has arrived.
                listSize = selImageList.size();
                count = 0;
                fileList.clear();
                text = editWord.getText().toString().trim();
                // A blank or whitespace-only reason stops the submit before anything is uploaded.
                if (!TextUtils.isEmpty(text)) {
                    hideSoftInput(editWord);
                    showLoadingLayout("正在提交，请稍候...");
                    // Stays disabled until callBack succeeds or a step fails, which blocks repeated
                    // submits while uploading.
                    getRight().setEnabled(false);
                    if (selImageList != null && selImageList.size() > 0) {
                        for (int i = 0; i < selImageList.size(); i++) {
                            File oldFile = new File(selImageList.get(i).path);
                            Luban.with(mContext)
                                    .load(oldFile)
                                    .ignoreBy(200)
                                    .setCompressListener(new OnCompressListener() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(File file) {
                                            // Each compressed file is uploaded on its own, and
                                            // every reply goes to imageUpdataCallBack.
                                            new Api(imageUpdataCallBack, mApp).washagainImageUpdata(file.getPath());
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // A compression error ends the attempt, re-enables
                                            // submit and asks the user to upload again.
                                            dismissLoadingLayout();
                                            getRight().setEnabled(true);
                                            NotificationsUtil.ToastMessage(mContext, "上传失败,请重新上传");
                                        }
                                    }).launch();
                        }
                    } else {
                        // With no photos, the request is sent at once with an empty fileList.
                        new Api(callBack, mApp).washagain(orderId, text, fileList);
                    }
                } else {
                    showMessage("请填写返洗原因");
                }

            }
        });

    }

    CallBack callBack = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Log.e("log", "提交成功的结果" + result);
            dismissLoadingLayout();
            //更新订单列表
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("solnomex.user.info.ORDER_UPDATE"));

            showMyMsgDialog("提交成功", "", mActivity, false, true);
            getRight().setEnabled(true);
            // Waits 2000 ms before finish so that the success dialog stays visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }

        @Override
        public void onFailure(String error) {
            super.onFailure(error);
            // The HTTP status from the failed call decides between a token refresh, a login or an
            // error message.
            int code = getCode();
            // 403 means refresh the token; refreshTokenCallBack then resends with the same text and
            // fileList. 401 means the refresh token is gone as well, so the user goes to login.
            if (code == 403) {//Token失效,刷新Token
                new Api(refreshTokenCallBack, mApp).refreshToken(mApp.getrefreshToken());
            } else if (code == 401) {//refreshToken失效,重新登录
                dismissLoadingLayout();
                showMessage("登录状态失效，需重新登录");
                // The FINISH broadcast goes out before login opens, so screens listening for it
                // can close.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.solnomex.FINISH"));
                startActivity(new Intent(mContext, UserLoginActivity.class));
            } else {
                dismissLoadingLayout();
                getRight().setEnabled(true);
                showMessage(error);
            }
        }
    };

    CallBack refreshTokenCallBack = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            try {
                UserResponse object = gson.fromJson(result, UserResponse.class);
                // Resends only when a token came back; it is saved first so the retried request
                // can use it. Without one the loading layout is dismissed.
                if (object != null && object.token != null) {
                    //保存token
                    mApp.setPreference("local.solnomex.token", object.token);
                    new Api(callBack, mApp).washagain(orderId, text, fileList);
                    return;
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            // Reached when the reply has no token or cannot be parsed; only the loading layout is
            // dismissed, and nothing is resent.
            dismissLoadingLayout();
        }

        @Override
        public void onFailure(String error) {
            super.onFailure(error);
            dismissLoadingLayout();
            Log.e("log", "图片再次提交失败");
            NotificationsUtil.ToastMessage(mActivity, "再次提交失败");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * count and listSize are reset in the submit handler before each batch of uploads.
     */
    int count = 0;
    int listSize = 0;
    CallBack imageUpdataCallBack = new CallBack() {
        @Override
        public void onSuccess(String result) {
            Log.e("log", "当前图片的数字标识为" + result);
            // Collects the id returned for each uploaded image; each submit clears it first.
            fileList.add(result);
            // Ids are added in the order their replies arrive.
            count++;
            Log.e("log", "当前" + fileList.toString());
            // Example: with 3 photos, listSize is 3, and the third successful reply makes count 3
            // and sends washagain with all three ids.
            if (count == listSize) {
                new Api(callBack, mApp).washagain(orderId, text, fileList);
            }
        }

        @Override
        public void onFailure(String error) {
            super.onFailure(error);
            // Any failed image upload stops the wait and re-enables submit; the next submit clears
            // fileList and uploads every photo again.
            dismissLoadingLayout();
            getRight().setEnabled(true);
            NotificationsUtil.ToastMessage(mContext, "上传失败,请重新上传");
        }
    };


}
