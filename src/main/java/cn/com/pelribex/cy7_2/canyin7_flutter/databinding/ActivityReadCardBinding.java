package cn.com.pelribex.cy7_2.canyin7_flutter.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.databinding.ViewDataBinding;

import cn.com.pelribex.cy7_2.canyin7_flutter.R;

/**
 * The binding of layout activity_read_card, written by hand as no data-binding compiler runs here.
 */
public class ActivityReadCardBinding extends ViewDataBinding {
    public final FrameLayout flPic;
    public final RadioGroup rg;

    private ActivityReadCardBinding(View root) {
        super(root);
        flPic = root.findViewById(R.id.fl_pic);
        rg = root.findViewById(R.id.rg);
    }

    public static ActivityReadCardBinding bind(View root) {
        return new ActivityReadCardBinding(root);
    }
}
