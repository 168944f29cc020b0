// Stand-in for the DialogPlus library's DialogPlus: a panel over a full-screen overlay holding a
// header, the adapter's items and a footer, placed by gravity (bottom by default).
package com.orhanobut.dialogplus;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Puts the panel, its items and the overlay into an android Dialog with a translucent theme. The
 * library instead adds its views to the activity's content view and slides them in and out with
 * animations, which this stub does not play.
 */
public class DialogPlus {
    private final Dialog dialog;

    private DialogPlus(final Builder builder) {
        Context context = builder.context;
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // taps on the panel do not reach the overlay behind it
        content.setClickable(true);
        if (builder.headerId != 0) {
            View header = inflater.inflate(builder.headerId, content, false);
            assignClickListener(header, builder.clickListener);
            content.addView(header);
        }
        View items = builder.holder.getView(context, builder.adapter, (parent, view, position, id) -> {
            if (builder.itemClickListener != null) {
                builder.itemClickListener.onItemClick(this, parent.getItemAtPosition(position), view, position);
            }
        });
        content.addView(items, builder.expanded
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, builder.contentHeight));
        if (builder.footerId != 0) {
            View footer = inflater.inflate(builder.footerId, content, false);
            assignClickListener(footer, builder.clickListener);
            content.addView(footer);
        }

        FrameLayout overlay = new FrameLayout(context);
        if (builder.overlayBackgroundResource != 0) {
            overlay.setBackgroundResource(builder.overlayBackgroundResource);
        } else {
            overlay.setBackgroundColor(0x80000000);
        }
        overlay.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                builder.expanded ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                builder.gravity));
        overlay.setOnClickListener(v -> {
            if (builder.cancelable) {
                dialog.cancel();
            }
        });
        dialog.setContentView(overlay);
        dialog.setCancelable(builder.cancelable);
        dialog.setOnCancelListener(d -> {
            if (builder.cancelListener != null) {
                builder.cancelListener.onCancel(this);
            }
        });
        dialog.setOnDismissListener(d -> {
            if (builder.dismissListener != null) {
                builder.dismissListener.onDismiss(this);
            }
        });
    }

    public static Builder newDialog(Context context) {
        return new Builder(context);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    // Every view with an id in the header or footer reports its taps to the listener.
    private void assignClickListener(View view, final OnClickListener listener) {
        if (listener == null) {
            return;
        }
        if (view.getId() != View.NO_ID) {
            view.setOnClickListener(v -> listener.onClick(this, v));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                assignClickListener(group.getChildAt(i), listener);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private Holder holder;
        private int headerId;
        private int footerId;
        private boolean cancelable = true;
        private int gravity = Gravity.BOTTOM;
        private BaseAdapter adapter;
        private OnClickListener clickListener;
        private OnItemClickListener itemClickListener;
        private OnDismissListener dismissListener;
        private OnCancelListener cancelListener;
        private boolean expanded;
        private int contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int overlayBackgroundResource;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setContentHolder(Holder holder) {
            this.holder = holder;
            return this;
        }

        public Builder setHeader(int layoutId) {
            headerId = layoutId;
            return this;
        }

        public Builder setFooter(int layoutId) {
            footerId = layoutId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setAdapter(BaseAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            clickListener = listener;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        /** An expanded panel fills the screen; otherwise it is as tall as the content height. */
        public Builder setExpanded(boolean expanded) {
            this.expanded = expanded;
            return this;
        }

        public Builder setContentHeight(int height) {
            contentHeight = height;
            return this;
        }

        public Builder setOverlayBackgroundResource(int resourceId) {
            overlayBackgroundResource = resourceId;
            return this;
        }

        public DialogPlus create() {
            return new DialogPlus(this);
        }
    }
}
