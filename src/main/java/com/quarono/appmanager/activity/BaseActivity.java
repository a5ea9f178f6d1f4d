/*
 * Gives each screen the same start-up order: an optional edge-to-edge window, then the inflated
 * layout, then the binding found by reflection, then an optional ad control, and last the
 * initParam and initView hooks. It keeps at most one progress dialog. It passes permission answers
 * on to PermissionUtils, so a subclass that overrides onRequestPermissionsResult must call super,
 * or PermissionUtils callbacks never fire.
 */
package com.quarono.appmanager.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import c.n.a.f.PermissionUtils;

import com.quarono.appmanager.ad.AdControl;

import java.lang.reflect.ParameterizedType;

/**
 * Base of the app's screens. onCreate shows the layout that initContentView names, binds it into
 * viewBinding through the binding class's bind(View), creates adControl when isUserADControl,
 * then calls initParam and initView.
 */
public abstract class BaseActivity<VB> extends Activity {
    public VB viewBinding;
    public AdControl adControl;
    private ProgressDialog progressDialog;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ifImmer()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The layout is inflated with no parent, so this one root is both the content view and the
        // view handed to bind.
        View root = getLayoutInflater().inflate(initContentView(savedInstanceState), null);
        setContentView(root);
        // Reads VB from the direct superclass's type argument. This works only for a class that
        // extends BaseActivity<SomeBinding> itself; for a deeper subclass the generic superclass
        // is not a ParameterizedType and this cast throws.
        Class<?> bindingClass = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            // The binding class must declare a public static bind(View). A missing method or a
            // failing bind becomes an IllegalStateException.
            viewBinding = (VB) bindingClass.getMethod("bind", View.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (isUserADControl()) {
            adControl = new AdControl();
        }
        // Both hooks run after viewBinding and adControl are set, so either may use them.
        initParam();
        initView();
    }

    public abstract int initContentView(Bundle savedInstanceState);

    public abstract boolean ifImmer();

    public boolean isUserADControl() {
        return false;
    }

    public void initParam() {
    }

    public void initView() {
    }

    public void showProgress(String title, String message, boolean cancelable) {
        // Dismissing the earlier dialog first means hideProgress always closes the one on screen.
        hideProgress();
        progressDialog = ProgressDialog.show(this, title, message, true, cancelable);
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
    }
}
