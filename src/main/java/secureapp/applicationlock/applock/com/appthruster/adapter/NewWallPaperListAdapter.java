/*
 * Shows wallpapers in a RecyclerView and marks the row whose name matches the wallpaper name saved
 * through Utils. Tapping a wallpaper opens a confirm dialog, and Yes starts LockAsync for that
 * position. LockAsync shows the shared loading dialog, saves the name and the bitmap in the
 * background, then dismisses the dialog and rebinds every row so the mark moves to the new choice.
 */
package secureapp.applicationlock.applock.com.appthruster.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.appthruster.object.AppData;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;

public class NewWallPaperListAdapter
        extends RecyclerView.Adapter<NewWallPaperListAdapter.ViewHolder> {
    private LayoutInflater infalter;
    private ArrayList<AppData> data = new ArrayList<>();
    private Activity mContext;
    /**
     * Shared across tasks: created in LockAsync.onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog loading = null;

    /**
     * Keeps a reference to the caller's list, so addAll and AddItem change that same list.
     */
    public NewWallPaperListAdapter(Activity ctx, ArrayList<AppData> data) {
        this.data = data;
        this.mContext = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_newwallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The saved name is read again on every bind; the else branch clears the mark left on a
        // reused holder.
        if (data.get(position).name.equals(Utils.getWallPaperName(mContext, "wallpapaer_name"))) {
            holder.layDone.setVisibility(View.VISIBLE);
        } else {
            holder.layDone.setVisibility(View.GONE);
        }
        holder.ivWallpaper.setImageDrawable(data.get(position).getUrl());
        holder.ivWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(mContext,R.style.AlertDialogCustom));
                LayoutInflater inflater=mContext.getLayoutInflater();
                View view=inflater.inflate(R.layout.alert_label_editor,null);
                builder.setView(view);
                builder.setCancelable(true);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Uses the position captured when this row was bound.
                        new LockAsync(position).execute();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                TextView textView = (TextView) view.findViewById(R.id.txt1);
                // The custom font is loaded from assets again on each tap.
                Typeface font = Typeface.createFromAsset(mContext.getAssets(), "font.otf");
                textView.setTypeface(font);
                AlertDialog dialog=builder.create();
                dialog.show();
            }
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * If users is null, the list has already been cleared, so it stays empty and the exception is
     * only printed.
     */
    public void addAll(List<AppData> users) {

        try {
            this.data.clear();
            this.data.addAll(users);
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();

    }

    /**
     * Adds one item at the end but still redraws every row.
     */
    public void AddItem(AppData users) {

        try {

            this.data.add(users);

        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();

    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivWallpaper, ivDone;
        RelativeLayout layDone;

        public ViewHolder(View itemView) {
            super(itemView);
            ivWallpaper = (ImageView) itemView.findViewById(R.id.ivWallpaper);
            ivDone = (ImageView) itemView.findViewById(R.id.ivDone);
            layDone = (RelativeLayout) itemView.findViewById(R.id.layDone);
        }
    }

    /**
     * Takes the index of the chosen wallpaper and does the saving off the main thread, between
     * showing and dismissing the shared dialog.
     */
    public class LockAsync extends AsyncTask<Void, String, Void> {
        int position;

        public LockAsync(int pos) {
            this.position = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loading = new ProgressDialog(mContext);
                loading.setMessage("Please wait.. It will take sometime to Applying a New Wallpaper");
                loading.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The name is saved first, and onBindViewHolder compares against it; the same bitmap
            // is then saved under both "digit_bg" and "pattern_bg".
            Utils.saveWallPaperName(mContext, "wallpapaer_name", data.get(position).name);
            // The cast requires getUrl to return a BitmapDrawable; any other Drawable type throws
            // ClassCastException here.
            Utils.saveBitmap(mContext, "digit_bg", ((BitmapDrawable) data.get(position).getUrl()).getBitmap());
            Utils.saveBitmap(mContext, "pattern_bg", ((BitmapDrawable) data.get(position).getUrl()).getBitmap());
            // The position is saved only when the saved theme type differs from this app's package
            // name.
            if (!Utils.getThemeType(mContext, "theme_type").equals(mContext.getPackageName())) {
                Utils.savePosition(mContext, "img", position + "");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Errors here, including a null loading dialog, are ignored so the rebind below still
            // runs.
            try {
                if (loading.isShowing())
                    loading.dismiss();
            } catch (Exception e) {

            }
            // Rebinding makes onBindViewHolder read the new saved name and move the done mark.
            notifyDataSetChanged();
        }
    }
}
