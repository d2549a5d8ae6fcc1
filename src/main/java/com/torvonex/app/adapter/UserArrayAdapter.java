/*
 * Binds ContactItem entries to rows showing a name and a number inside the SelectProvider
 * activity. getView reuses convertView when one is given, and otherwise inflates layoutResID
 * through that activity's inflater.
 */
package com.torvonex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torvonex.app.Activity.SelectProvider;
import com.torvonex.app.R;
import com.torvonex.app.model.ContactItem;

public class UserArrayAdapter extends ArrayAdapter<ContactItem> {

	//to reference the Activity
	Context context;

	//to store the list of contacts
	ContactItem[] items=null;

	int layoutResID;



	public UserArrayAdapter(Context context, int layoutResourceId,
							ContactItem[] items) {

		// The superclass filters the array as the user types; getView reads the filtered rows
		// through getItem.
		super(context, layoutResourceId, items);

		this.layoutResID = layoutResourceId;
		this.context = context;
		this.items = items;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		try {

			//for caching
			if(row == null){
				// Casting context to SelectProvider requires the adapter to be built with that
				// activity. Any other context throws ClassCastException, which the second catch
				// prints.
				LayoutInflater inflater = ((SelectProvider) context).getLayoutInflater();
				row = inflater.inflate(layoutResID, parent, false);
			}

			ContactItem contact = getItem(position);

			TextView nameView = (TextView)row.findViewById(R.id.username);
			TextView mobileView = (TextView)row.findViewById(R.id.usermobile);

			nameView.setText(contact.getName());
			mobileView.setText(contact.getNumber());

		} catch (NullPointerException e) {

			e.printStackTrace();

		}catch (Exception e) {

			e.printStackTrace();

		}

		// Exceptions above are printed and swallowed, so the row is returned whether or not
		// binding finished. It is null if inflation never happened.
		return row;

	}

}
