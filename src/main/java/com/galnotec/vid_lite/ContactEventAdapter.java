/*
 * List adapter for contact events with two row types: event rows and month separator rows, told
 * apart by whether the item map has a "month" key. getView reuses a view only when its holder fits
 * the row. It then fills event rows from the item's string map. AvatarLoadTask loads the photo off
 * the main thread, and type "3" entries get zodiac and eastern sign icons, with the sign data
 * written back into the map. It also composes the name lines and picks colors and the days label
 * from the "before" count. ContactFilter narrows the rows by a search text and swaps the adapter's
 * list.
 */
package com.galnotec.vid_lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.ChoiceFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ContactEventAdapter extends ArrayAdapter<HashMap<String, String>> {

	/**
	 * Matches a lowercase search text against each person's joined name fields and date.
	 */
	class ContactFilter extends Filter {
		/**
		 * Captured once when the filter is created, so each search scans that full list even after
		 * publishResults has replaced the adapter's items.
		 */
		List<HashMap<String, String>> items = ContactEventAdapter.this.items;

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			List<HashMap<String, String>> filteredItems = new ArrayList<HashMap<String, String>>();
			// Joining the fields lets one search string span several of them.
			for (HashMap<String, String> person : this.items) {
				// composite search
				String searchText = (person.get("Nick") + " "
						+ person.get("Pref") + " "
						+ person.get("Fname") + " "
						+ person.get("Mname") + " "
						+ person.get("Lname") + " "
						+ person.get("Suff") + person
						.get("date"))
						.toLowerCase();
				// The constraint is lowercased as well, so matching ignores case on both sides.
				constraint = constraint.toString()
						.toLowerCase();
				if (searchText.contains(constraint)) {
					filteredItems.add(person);
				}
			}
			result.values = filteredItems;
			result.count = filteredItems.size();
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The filtered list replaces items, which getCount, getItem and getView all read.
			ContactEventAdapter.this.items = (List<HashMap<String, String>>) results.values;
			ContactEventAdapter.this.notifyDataSetChanged();
		}
	}

	/**
	 * Loads a contact photo in the background and sets it only if the image view still carries the
	 * tag it had when the task started.
	 */
	private class AvatarLoadTask extends AsyncTask<Object, Void, Bitmap> {
		private WeakReference<ImageView> viewRef;
		private String expectedTag;

		AvatarLoadTask(ImageView imageView) {
			viewRef = new WeakReference<ImageView>(imageView);
			// Snapshot of the view's tag, the row's formatted date and person, taken when the task
			// starts.
			expectedTag = (String) imageView.getTag();
		}

		@Override
		protected Bitmap doInBackground(Object... param) {
			// The parameters are the event source, the id or lookup key, and the union value, in
			// the order getView passes them.
			AvatarLoader avatarLoader = new AvatarLoader(context);
			return avatarLoader.loadPhoto((String) param[0],
					(String) param[1], (String) param[2]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// when no image is found, the view shows the placeholder, not the photo of the person
			// it showed before
			if (result != null) {
				// A recycled view now carries another row's tag, so a late result for the old row
				// is dropped.
				ImageView imageView = viewRef.get();
				if ((imageView != null) && imageView.getTag().equals(expectedTag)) {
					imageView.setImageBitmap(result);
				} else {
					viewRef=null;
				}
			} else if (viewRef.get() != null && viewRef.get().getTag().equals(expectedTag)) {
				viewRef.get().setImageResource(R.drawable.unknoun);
			}
		}
	}

	private int orangeColor;
	private int redColor;
	private int eventColor;
	private int birthColor;
	private int dateColor;
	private int layoutRes;
	private Context context;
	private Drawable contactIcon;
	private Drawable videoIcon;
	private DateInfo dateHelper;
	private Filter filter;

	/**
	 * The list currently shown. ContactFilter replaces it, so it may be a subset of the list
	 * passed to the constructor.
	 */
	List<HashMap<String, String>> items;

	Resources resources;

	/**
	 * Holds only the most recently started avatar task.
	 */
	private AvatarLoadTask imageTask;

	/**
	 * Applied as the density of decoded icons in createTintedBitmap.
	 */
	int density;

	// add a new adapter for a personalized ListView
	ContactEventAdapter(Context context, int res,
			ArrayList<HashMap<String, String>> list) {
		super(context, res, list);
		this.context = context;
		this.items = list;
		this.layoutRes = res;
		this.resources = this.context.getResources();
		dateHelper = new DateInfo(this.context);

		// resolve styled attributes
		TypedValue contactIconPic = new TypedValue();
		this.context.getTheme().resolveAttribute(
				R.attr.from_cont_image, contactIconPic, true);
		TypedValue videoIconPic = new TypedValue();
		this.context.getTheme().resolveAttribute(
				R.attr.from_vid_image, videoIconPic, true);
		// The theme-aware getDrawable and getColor overloads are used where the platform offers
		// them; older versions use the plain form.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			this.contactIcon = this.context.getResources().getDrawable(
					contactIconPic.resourceId);
			this.videoIcon = this.context.getResources().getDrawable(
					videoIconPic.resourceId);
		} else {
			this.contactIcon = this.context.getResources().getDrawable(
					contactIconPic.resourceId, this.context.getTheme());
			this.videoIcon = this.context.getResources().getDrawable(
					videoIconPic.resourceId, this.context.getTheme());
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			this.orangeColor = resources.getColor(R.color.orange);
			this.redColor = resources.getColor(R.color.red);
			this.eventColor = resources.getColor(R.color.event_color);
			this.birthColor = resources.getColor(R.color.birth_def);
			this.dateColor = resources.getColor(R.color.date_color);
		} else {
			this.orangeColor = resources.getColor(R.color.orange,
					this.context.getTheme());
			this.redColor = resources.getColor(R.color.red,
					this.context.getTheme());
			this.eventColor = resources.getColor(R.color.event_color,
					this.context.getTheme());
			this.birthColor = resources.getColor(R.color.birth_def,
					this.context.getTheme());
			this.dateColor = resources.getColor(R.color.date_color,
					this.context.getTheme());
		}
	}

	@Override
	public int getCount() {
		// return number of items in list
		return this.items.size();
	}

	@Override
	public Filter getFilter() {
		if (this.filter == null) {
			this.filter = new ContactFilter();
		}
		return this.filter;
	}

	// gets id of contact from items list at selected position
	@Override
	public long getItemId(int position) {
		// get id from list
		long cID = 0;
		// A missing or non-numeric "id" gives 0 instead of throwing.
		try {
			cID = Long.valueOf(items.get(position).get("id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cID;
	}

	// returns type of list
	@Override
	public int getItemViewType(int position) {
		// return type of data in the list 0 - list / 1- months separator
		int type = 0;
		// Must agree with getViewTypeCount, which reports both types.
		if (items.get(position).get("month") == null)
			type = 0;
		else
			type = 1;
		return type;
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		// data item at selected position
		return this.items.get(position);
	}

	// creates a view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventViewHolder holder;
		// A month holder has no ageNextText, so it can't serve an event row, and a fresh view is
		// inflated in that case.
		if ((convertView == null) || (((EventViewHolder) convertView.getTag()).ageNextText == null && getItemViewType(position) == 0)) {
			holder = new EventViewHolder();
			// inflate layout if no reused view is available
			if (items.get(position).get("month") == null) {
				// Event rows look up all their views once here, and the holder stored as the tag
				// saves these lookups on reuse.
				convertView = LayoutInflater.from(context).inflate(
						layoutRes, parent, false);
				holder.dateText = (TextView) convertView
						.findViewById(R.id.EventDate);
				holder.firstNameText = (TextView) convertView
						.findViewById(R.id.FirstName);
				holder.eventText = (TextView) convertView
						.findViewById(R.id.EventType);
				holder.lastNameText = (TextView) convertView
						.findViewById(R.id.LastName);
				holder.contactImage = (ImageView) convertView
						.findViewById(R.id.contactImage);
				holder.zodiacImage = (ImageView) convertView
						.findViewById(R.id.conZodImage);
				holder.eastImage = (ImageView) convertView
						.findViewById(R.id.conEastImage);
				holder.beforeNText = (TextView) convertView
						.findViewById(R.id.before_N);
				holder.ageNextText = (TextView) convertView
						.findViewById(R.id.age_annyv_N);
				holder.alarmImage = (ImageView) convertView
						.findViewById(R.id.set_alarm);
				holder.savedImage = (ImageView) convertView
						.findViewById(R.id.saved);
				holder.col3Text = (TextView) convertView
						.findViewById(R.id.col_3);
				holder.beforeText = (TextView) convertView
						.findViewById(R.id.before);
				holder.daysText = (TextView) convertView
						.findViewById(R.id.cont_entry_days);
				holder.ageText = (TextView) convertView
						.findViewById(R.id.age_annyv);
				holder.beforeColor = 0;
				holder.labelColor = 0;
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.month, parent, false);
				holder.beforeText = (TextView) convertView
						.findViewById(R.id.months);
				holder.ageText = (TextView) convertView
						.findViewById(R.id.year);
			}
			// store the parameter in View
			convertView.setTag(holder);
		} else {
			holder = (EventViewHolder) convertView.getTag();
		}
		// This branch handles event rows, and month rows fall through to the final else.
		if ((holder.ageNextText != null) && (items.get(position).get("month") == null)) {
				// complete list item preparing
				DateInfo rowDate = new DateInfo(context);
				// prepare a modified event date string
				String dateS = rowDate.parseDate(items.get(position).get(
						"wdate"));
				// "age" is shown as it is, and later it also decides the label color.
				String ageNext = items.get(position).get("age");

				holder.ageNextText.setText(ageNext);
				holder.beforeNText
						.setText(items.get(position).get("before"));
				// A missing union value is sent to the task as an empty string.
				String lkpUri = items.get(position).get("union") == null ? ""
						: items.get(position).get("union");
				// asynchronously load contact image
				AvatarLoadTask avTask;
				// AvatarLoadTask compares this tag when it finishes, so it must be set before the
				// task is created. It names the row's person too, so a load for the person that a
				// recycled view showed before is dropped, also on the same date.
				holder.contactImage.setTag(dateS + items.get(position).get("from") + items.get(position).get("id") + items.get(position).get("lookUp"));
				avTask = new AvatarLoadTask(holder.contactImage);
				imageTask = avTask;
				// If execute throws, the failure is logged with the list size and the row's keys,
				// and the placeholder image is shown instead.
				try {
					avTask.execute((items.get(position).get("from")),
							(items.get(position).get("from").contains(
									"cont") ? items.get(position).get(
									"id") : items.get(position).get("lookUp")),
							lkpUri);
				} catch (Exception e) {
					new StatsTracker(context)
							.logEventWithParams(
									"Exception",
									"MyAdapter",
									"ListSIZE : " + items.size() + " : "
											+ (items.get(position)
													.get("from")) + "<>"
											+ (items.get(position).get("id"))
											+ "<>"
											+ (items.get(position)
													.get("lookUp")), null);
					holder.contactImage.setImageResource(R.drawable.unknoun);
				}
				if (items.get(position).get("type").equals("3")) {
					// The row's DateInfo computes the sign data, which is stored back into the
					// item map under "zod", "zod_name" and the east keys.
					String[] zodInfo = rowDate.getZodiacInfo();
					String zodIdS = zodInfo[0];
					items.get(position).put("zod", zodIdS);
					items.get(position).put("zod_name",
							zodInfo[1]);
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(context
									.getApplicationContext());
					int zodImg = -1;
					try {
						// The zodiac id is a drawable resource id. A null, empty or "0" id hides
						// the icon, and so does a false showAstro preference. A non-numeric id
						// also hides it and is logged.
						if (zodIdS != null && pref
								.getBoolean("showAstro", true)
								&& !zodIdS.contentEquals("0")
								&& !zodIdS
										.isEmpty()) {
							holder.zodiacImage
									.setVisibility(View.VISIBLE);
							zodImg = Integer
									.valueOf(zodIdS);
							holder.zodiacImage
									.setImageResource(zodImg);
						} else {
							holder.zodiacImage.setVisibility(View.GONE);
						}
					} catch (NumberFormatException e) {
						holder.zodiacImage.setVisibility(View.GONE);
						new StatsTracker(context).logEventWithParams("Exception",
								"MyAdapter", "ZODIMG : " + zodIdS, null);
					}
					// Index 0 holds the icon resource, 1 the name, 2 the "east_st" value and 3 a
					// color resource id.
					String[] eastInfo = rowDate.getNextBirthdaySign();
					String eastID = eastInfo[0];
					String eastClr = eastInfo[3];
					items.get(position).put(
							"east_res", eastInfo[0]);
					items.get(position).put(
							"east", eastInfo[1]);
					items.get(position).put(
							"east_col", eastInfo[3]);
					items.get(position).put("east_st",
							eastInfo[2]);
					// The icon is drawn in the resolved color through createTintedBitmap.
					if (eastID != null
							&& pref.getBoolean(
									"showAstro", true)
							&& !eastID.contentEquals("")) {
						holder.eastImage
								.setVisibility(View.VISIBLE);
						int eastColor;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							eastColor = context
									.getResources()
									.getColor(
											Integer.valueOf(eastClr),
											context.getTheme());
						} else {
							eastColor = context
									.getResources()
									.getColor(
											Integer.valueOf(eastClr));
						}
						Bitmap icBitmap = createTintedBitmap(
								Integer.valueOf(eastID),
								eastColor);
						holder.eastImage.setImageBitmap(icBitmap);
					} else {
						holder.eastImage.setVisibility(View.GONE);
					}
				} else {
					holder.eastImage.setVisibility(View.GONE);
					holder.zodiacImage.setVisibility(View.GONE);
				}
				holder.dateText.setText(dateS);
				holder.eventText.setText(items.get(position).get("event"));

				// Missing name parts count as empty strings below.
				String fN = items.get(position).get(
						"Fname");
				String lN = items.get(position).get(
						"Lname");
				String mN = items.get(position).get(
						"Mname");
				String pN = items.get(position).get("Pref");
				String sN = items.get(position).get("Suff");
				String nN = items.get(position).get("Nick");
				if (fN == null) {
					fN = "";
				}
				if (pN == null) {
					pN = "";
				}
				if (mN == null) {
					mN = "";
				}
				if (lN == null) {
					lN = "";
				}
				if (sN == null) {
					sN = "";
				}
				if (nN == null) {
					nN = "";
				}

				// Prefix, first and middle names are joined with no separator. With a nickname,
				// the nickname becomes the first line and the joined given names move in front of
				// the last name. For example, Fname "Ann", Nick "Annie" and Lname "Lee" give
				// "Annie" and "AnnLee". If there is no last name and the given names equal the
				// nickname, the second line is empty. A non-empty suffix ends the second line.
				if (!mN.contentEquals("")) {
					fN = fN + mN;
				}
				if (!pN.contentEquals("")) {
					fN = pN + fN;
				}
				if (!nN.contentEquals("")) {
					if (lN.contentEquals("")) {
						if (fN.contentEquals(nN)) {
							lN = "";
						} else {
							lN = fN;
						}
					} else {
						lN = fN + lN;
					}
					fN = nN;
				}
				if (!sN.contentEquals("")) {
					lN = lN + sN;
				}
				holder.firstNameText.setText(fN);
				holder.lastNameText.setText(lN);
				holder.col3Text.setText(items.get(position).get("nEvent"));

				// "data" entries get the video icon, and sources containing vk, fb, ok or mm get
				// their network icon, checked in that order. Anything else gets the contact icon.
				String eventSource = items.get(position).get("from");
				if (eventSource.contentEquals("data"))
					holder.savedImage.setImageDrawable(videoIcon);
				else if (eventSource.contains("vk"))
					holder.savedImage.setImageResource(R.drawable.ic_vk);
				else if (eventSource.contains("fb"))
					holder.savedImage.setImageResource(R.drawable.ic_fb);
				else if (eventSource.contains("ok"))
					holder.savedImage.setImageResource(R.drawable.ic_ok);
				else if (eventSource.contains("mm"))
					holder.savedImage.setImageResource(R.drawable.ic_mm);
				else {
					holder.savedImage.setImageDrawable(contactIcon);
				}

					// A "rem" of "1" or "2" picks one of two alarm icons, and any other value
					// keeps al_no.
					int remImg = R.drawable.al_no;
				if (items.get(position).get("rem")
						.contentEquals("1")) {
					remImg = R.drawable.al_re;
				} else if (items.get(position).get(
						"rem").contentEquals("2")) {
					remImg = R.drawable.al_gr;
				}
				holder.alarmImage.setImageResource(remImg);

				int dateBefore = 0;
				// A non-numeric "before" is logged and treated as 0, so the row shows as today.
				try {
					dateBefore = Integer.valueOf(items
							.get(position).get("before"));
				} catch (NumberFormatException e) {
					new StatsTracker(context).logEventWithParams("Exception",
							"GetView",
							(items.get(position).get("before")) + "_"
									+ (items.get(position).get("wdate")), null);
				}
				// Picks the number for the plural choice: the last digit, or 0 when the tens digit
				// is 1. For example, 23 gives 3, 12 and 112 give 0, and 5 gives 5.
				int ones = dateBefore % 10;
				int tens = (dateBefore - ones) / 10;
				int dividerTens = tens - (tens - tens % 10);
				int dividerOnes = ones;
				if (dividerTens == 1) {
					dividerOnes = 0;
				}
				// The days label formats that number with the choice_days pattern used as a
				// ChoiceFormat.
				MessageFormat form = new MessageFormat("{0}");
				String pattern = resources
						.getString(R.string.choice_days);
				form.setFormatByArgumentIndex(0, new ChoiceFormat(
						pattern));
				Object[] args = new Object[1];
				args[0] = dividerOnes;

				// The label color defaults to the event color. Birthdays (type "3") use the
				// birthday color, which round ages override.
				holder.labelColor = eventColor;

				holder.ageText.setText(R.string.str_Anniver);
				if (items.get(position).get("type").equals("3")) {
					holder.ageText.setText(R.string.str_Age);
					holder.labelColor = birthColor;
					if (!items.get(position).get("age")
							.contentEquals("--")) {
						int result = 0;
						// Later checks win, so the largest matching step applies: 30 gives
						// birth_10, 25 gives birth_25, and 50 and 100 give birth_50. An age of
						// "--" keeps birthColor.
						if (Integer.valueOf(items.get(position)
								.get("age")) % 5 == 0) {
							result = R.color.birth_5;
						}
						if (Integer.valueOf(items.get(position)
								.get("age")) % 10 == 0) {
							result = R.color.birth_10;
						}
						if (Integer.valueOf(items.get(position)
								.get("age")) % 25 == 0) {
							result = R.color.birth_25;
						}
						if (Integer.valueOf(items.get(position)
								.get("age")) % 50 == 0) {
							result = R.color.birth_50;
						}
						if (!(result == 0)) {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
								holder.labelColor = resources
										.getColor(result);
							} else {
								holder.labelColor = resources
										.getColor(result,
												context.getTheme());
							}
						}
					}
				}
				holder.ageText.setTextColor(holder.labelColor);
				holder.eventText.setTextColor(holder.labelColor);
				holder.ageNextText.setTextColor(holder.labelColor);
				holder.beforeColor = dateColor;

				// The context must be a ContactManager, whose reverseOrder flag switches between
				// the passed and before texts.
				CharSequence chars = context
						.getText((((ContactManager) context).reverseOrder ? R.string.str_passed
								: R.string.str_Before));
				// At 0 days the now text shows in red with the day count hidden. From 1 to 7 days
				// the row is orange, and any other count keeps the date color.
				switch (dateBefore) {
				case 0:
					holder.beforeColor = redColor;
					holder.daysText.setVisibility(View.INVISIBLE);
					holder.beforeText.setText(R.string.str_now);
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					holder.beforeColor = orangeColor;
					holder.daysText.setVisibility(View.VISIBLE);
					holder.daysText.setText(form.format(args));
					holder.beforeText.setText(chars);
					break;
				default:
					holder.daysText.setVisibility(View.VISIBLE);
					holder.daysText.setText(form.format(args));
					holder.beforeText.setText(chars);
					break;
				}

				// The chosen color goes to the date, the before texts and the day count together.
				holder.beforeText.setTextColor(holder.beforeColor);
				holder.beforeNText.setTextColor(holder.beforeColor);
				holder.daysText.setTextColor(holder.beforeColor);
				holder.dateText.setTextColor(holder.beforeColor);
		} else {
			// set values in views (months separators)
				holder.beforeText
						.setText(items.get(position).get("month"));
				// Month rows show the month name and year from the map in the holder's only two
				// views.
				holder.ageText.setText(items.get(position).get("year"));
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Draws the icon into a new ARGB bitmap through a SRC_ATOP color filter, so its opaque pixels
	 * take the given color and transparent ones stay clear.
	 */
	public Bitmap createTintedBitmap(int iconRes, int color) {
		Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), iconRes);
		mBitmap.setDensity(density);
		Bitmap bm = Bitmap.createBitmap(mBitmap.getWidth(),
				mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(color,
				PorterDuff.Mode.SRC_ATOP));
		Canvas cv = new Canvas(bm);
		cv.drawBitmap(mBitmap, 0, 0, paint);
		return bm;
	}

	/**
	 * The views of one row, found once; a month row holds only beforeText and ageText.
	 */
	static class EventViewHolder {
		TextView dateText, firstNameText, eventText, lastNameText, beforeNText, ageNextText,
				col3Text, beforeText, daysText, ageText;
		ImageView contactImage, zodiacImage, eastImage, alarmImage, savedImage;
		int beforeColor, labelColor;
	}
}
