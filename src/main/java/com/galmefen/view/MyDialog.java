/*
 * Builds a region dialog from region.json. readRegions parses provinces, with their cities and
 * districts, into nested lists indexed by position. create wires three PickerViews so each choice
 * refills the lists below it and resets their indexes to 0, which keeps the three indexes valid
 * together. The positive button copies the chosen names into static fields. getMes and the other
 * static getters therefore report the last confirmed choice from any dialog, and they hold ""
 * before any confirm.
 */
package com.galmefen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galmefen.R;
import com.galmefen.view.PickerView.onSelectListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Region dialog: three pickers for province, city and district over res/raw/region.json.
 * Choosing a province refills the cities and districts, choosing a city refills the districts.
 */
public class MyDialog extends Dialog {

	/**
	 * Private, so dialogs are made only through Builder.create.
	 */
	private MyDialog(Context context) {
		super(context);
	}

	public static class Builder {

		/** The last choice confirmed with the positive button, in any dialog. */
		private static String provinceMes = "";
		private static String cityMes = "";
		private static String countryMes = "";

		private final Context context;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		/** Province names; cities[p] the city names of province p; areas[p][c] the districts. */
		private final List<String> provinces = new ArrayList<String>();
		/**
		 * cities.get(p) and areas.get(p) line up with provinces.get(p), and areas.get(p).get(c)
		 * lines up with cities.get(p).get(c).
		 */
		private final List<List<String>> cities = new ArrayList<List<String>>();
		private final List<List<List<String>>> areas = new ArrayList<List<List<String>>>();
		/**
		 * Indexes of the current choice. Whenever a higher index changes, showCities and
		 * showCountries reset the lower ones to 0.
		 */
		private int province;
		private int city;
		private int country;
		/**
		 * Kept as fields because showCities and showCountries refill these pickers from inside the
		 * select listeners.
		 */
		private PickerView cityPv;
		private PickerView countryPv;

		public Builder(Context context) {
			this.context = context;
		}

		/** The chosen province, city and district joined, e.g. "河北省石家庄市长安区". */
		public static String getMes() {
			return provinceMes + cityMes + countryMes;
		}

		public static String getProvinceMes() {
			return provinceMes;
		}

		public static String getCityMes() {
			return cityMes;
		}

		public static String getCountryMes() {
			return countryMes;
		}

		/**
		 * With no listener the button just dismisses the dialog; with one, dismissing is left to
		 * the listener.
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * Builds the dialog with the first province, city and district selected. The positive
		 * button stores the selection for the static getters, then calls its listener.
		 */
		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_region);
			// Must run before the pickers are filled below, since setData and showCities read
			// these lists.
			readRegions();

			PickerView provincePv = (PickerView) dialog.findViewById(R.id.dialog_region_province);
			cityPv = (PickerView) dialog.findViewById(R.id.dialog_region_city);
			countryPv = (PickerView) dialog.findViewById(R.id.dialog_region_country);
			provincePv.setOnSelectListener(new onSelectListener() {

				@Override
				public void onSelect(String text) {
					// The picker reports text, so the index comes from looking up the name; a name
					// listed twice maps to its first position.
					province = provinces.indexOf(text);
					showCities();
				}
			});
			cityPv.setOnSelectListener(new onSelectListener() {

				@Override
				public void onSelect(String text) {
					city = cities.get(province).indexOf(text);
					showCountries();
				}
			});
			countryPv.setOnSelectListener(new onSelectListener() {

				@Override
				public void onSelect(String text) {
					country = areas.get(province).get(city).indexOf(text);
				}
			});
			// setData also selects item 0 in the picker, so province 0 matches what is shown.
			province = 0;
			provincePv.setData(provinces);
			showCities();

			TextView positive = (TextView) dialog.findViewById(R.id.dialog_region_positive);
			positive.setText(positiveText);
			positive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Names are copied only at confirm time; picker changes made without
					// confirming leave the static fields as they were.
					provinceMes = provinces.get(province);
					cityMes = cities.get(province).get(city);
					countryMes = areas.get(province).get(city).get(country);
					if (positiveListener != null) {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			TextView negative = (TextView) dialog.findViewById(R.id.dialog_region_negative);
			negative.setText(negativeText);
			negative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (negativeListener != null) {
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			return dialog;
		}

		/** Shows the cities of the chosen province, the first selected, and its districts. */
		private void showCities() {
			city = 0;
			// setData selects the picker's first item, which matches city = 0.
			cityPv.setData(cities.get(province));
			showCountries();
		}

		private void showCountries() {
			country = 0;
			// For example, a new province runs showCities, which sets city 0 and then district 0
			// here.
			countryPv.setData(areas.get(province).get(city));
		}

		private void readRegions() {
			try {
				// The whole resource is read into memory in 4096-byte chunks, because JSONArray
				// parses from the complete text.
				InputStream in = context.getResources().openRawResource(R.raw.region);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				// Expected shape: an array of objects with "name" and "city", where each city has
				// "name" and an "area" array of district names.
				JSONArray ps = new JSONArray(out.toString("UTF-8"));
				for (int p = 0; p < ps.length(); p++) {
					JSONObject po = ps.getJSONObject(p);
					provinces.add(po.getString("name"));
					JSONArray cs = po.getJSONArray("city");
					List<String> cityNames = new ArrayList<String>();
					List<List<String>> cityAreas = new ArrayList<List<String>>();
					for (int c = 0; c < cs.length(); c++) {
						JSONObject co = cs.getJSONObject(c);
						cityNames.add(co.getString("name"));
						JSONArray as = co.getJSONArray("area");
						List<String> areaNames = new ArrayList<String>();
						for (int a = 0; a < as.length(); a++) {
							areaNames.add(as.getString(a));
						}
						cityAreas.add(areaNames);
					}
					cities.add(cityNames);
					areas.add(cityAreas);
				}
			} catch (IOException e) {
				// A read or parse failure leaves the lists holding whatever was added before it.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
