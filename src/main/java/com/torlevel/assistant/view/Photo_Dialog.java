package com.torlevel.assistant.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torlevel.assistant.R;

/**
 * Bottom panel for changing the avatar (layout photo_dialog): btn_take_photo and btn_pick_photo
 * are handed to the caller's listener, btn_cancel (or a touch outside, or back) closes the panel.
 * It wraps a PopupWindow rather than extending it: the caller passes the generic result of
 * findViewById to showAtLocation, which would be ambiguous against PopupWindow's hidden
 * showAtLocation(IBinder, ...) overload in the full framework jar.
 */
public class Photo_Dialog {
    private final PopupWindow popupWindow;

    public Photo_Dialog(Activity context, View.OnClickListener itemsOnClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.photo_dialog, null);
        view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
