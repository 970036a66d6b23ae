/*
 * Shows a list of apps, each row with its name, its icon looked up through PackageManager, and a
 * checkbox whose button image is a lock or unlock picture. Rows come from the data list, which
 * AddMydata replaces as a whole. setSelected stores a row's status and remembers that row in pos.
 * When a caller has also set isAnim, the checkbox listener of that row spins the button once and
 * swaps its image when the spin ends.
 */
package secureapp.applicationlock.applock.com.appthruster.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.appthruster.object.PackageInfoClass;

public class MyAdapter extends BaseAdapter {
	/**
	 * Read and reset by the checkbox listener, so one setting allows at most one animation.
	 */
	public boolean isAnim = false;
	/**
	 * Row last passed to setSelected; a listener animates only when the position it captured
	 * equals this.
	 */
	private int pos;
	LayoutInflater inflater;
	ArrayList<PackageInfoClass> data = new ArrayList<PackageInfoClass>();
	private Animation animation;
	Context ctx;
	private Handler handler;

	public MyAdapter(Context ctx) {
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ctx = ctx;
	}

	public int getCount() {

		return data.size();
	}

	@Override
	public PackageInfoClass getItem(int position) {

		return data.get(position);
	}

	/**
	 * notifyDataSetChanged rebinds the rows, so the checkbox is set to the new status in getView.
	 */
	public void setSelected(int position, boolean selected) {
		this.pos = position;
		data.get(position).status = selected;
		notifyDataSetChanged();
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Viewholder holder;
		// A row is inflated only when there is no view to reuse; its holder is kept in the tag so
		// later binds skip findViewById.
		if (convertView == null) {
			holder = new Viewholder();

			convertView = inflater.inflate(R.layout.list_item_app, null);
			holder.txtappname = (TextView) convertView
					.findViewById(R.id.txtappname);
			holder.imgicon = (ImageView) convertView.findViewById(R.id.imgicon);
			holder.tgonoff = (CheckBox) convertView.findViewById(R.id.tgOnOff);
			holder.view = (View) convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		} else
			holder = (Viewholder) convertView.getTag();
		holder.txtappname.setText(data.get(position).getAppname());

		// If the package is not found, D stays null and the icon is cleared instead of keeping a
		// reused row's old icon.
		Drawable D = null;
		try {
			D = ctx.getPackageManager().getApplicationIcon(
					data.get(position).getAppsIcon());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		holder.imgicon.setImageDrawable(D);
		// The new listener is attached only after this call, so on a reused view the listener from
		// its previous bind sees this change, with the position it captured then.
		holder.tgonoff.setChecked(data.get(position).status);

		// The runnables read this field when they run, so they use whichever Handler the latest
		// bind created.
		handler = new Handler();

		if (holder.tgonoff.isChecked()) {
			holder.tgonoff.setButtonDrawable(R.drawable.iv_lock);
		} else {
			holder.tgonoff.setButtonDrawable(R.drawable.iv_unlock);

		}
		

		holder.tgonoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				// Animate only the row that was just selected, and only once
				if (isAnim) {
					if (pos == position) {
						isAnim = false;
						if (isChecked) {
							// Spins the button a full turn over 500 ms; the image swap is posted
							// with the same 500 ms delay, so it shows once the spin is done.
							ObjectAnimator flip_unlockiv = ObjectAnimator.ofFloat(holder.tgonoff, "rotation", 360);
							flip_unlockiv.setDuration(500);
							flip_unlockiv.start();
							Runnable runnable = new Runnable() {

								@Override
								public void run() {

									holder.tgonoff.setButtonDrawable(R.drawable.iv_lock);

									handler.removeCallbacks(this);


									holder.tgonoff.clearAnimation();
								}
							};
							handler.postDelayed(runnable, 500L);
						} else {
							// A negative turn makes unlocking spin the other way from locking.
							ObjectAnimator flip_unlockiv = ObjectAnimator.ofFloat(holder.tgonoff, "rotation", -360);
							flip_unlockiv.setDuration(500);
							flip_unlockiv.start();
							Runnable runnable = new Runnable() {

								@Override
								public void run() {

									holder.tgonoff.setButtonDrawable(R.drawable.iv_unlock);

									handler.removeCallbacks(this);

									holder.tgonoff.clearAnimation();
								}
							};
							handler.postDelayed(runnable, 500L);
						}
					}
				}
			}
		});

		// The divider is hidden only on the last row; the else branch shows it again on reused
		// views.
		if (position == data.size() - 1) {
			holder.view.setVisibility(View.GONE);
		} else {
			holder.view.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class Viewholder {
		TextView txtappname;
		ImageView imgicon;
		CheckBox tgonoff;
		View view;
	}

	/**
	 * Returns the adapter's own list, so changes made through it need notifyDataSetChanged to
	 * show.
	 */
	public ArrayList<PackageInfoClass> returndata() {

		return data;

	}

	/**
	 * If alldata is null, clear has already run, so addAll throws, the error is swallowed and the
	 * list stays empty.
	 */
	public void AddMydata(ArrayList<PackageInfoClass> alldata) {
		try {
			this.data.clear();
			this.data.addAll(alldata);
		} catch (Exception e) {
		}
		notifyDataSetChanged();

	}
}
