/*
 * Lists the device's phone contacts so a friend can be picked from them. onCreate runs
 * getPhoneContacts, which reads the contacts provider row by row into the data list, and only then
 * hands that filled list to the adapter behind the ListView. Each row becomes a Person with a name
 * and a bitmap, either the contact's stored photo or a bundled default avatar. The back button
 * opens ConversationListActivity.
 */
package com.galmefen;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.galmefen.adapter.AddFriendFormNoteAdapter;
import com.galmefen.entity.Person;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AddFriendFromeNotes extends Activity implements OnClickListener {

	private ImageView friendNote_back;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fm;
	private ListView listView;
	private AddFriendFormNoteAdapter adapter;
	private List<Person> data;
	/**
	 * Columns asked of the provider; the index constants below must match their positions here (0
	 * name, 2 photo id, 3 contact id). Position 1, the number, has no constant and is never read.
	 */
	private static final String[] PHONES_PROJECTION = new String[]{
							Phone.DISPLAY_NAME,
							Phone.NUMBER, 
							Photo.PHOTO_ID,
							Phone.CONTACT_ID };
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_CONTACT_ID_INDEX = 3;
	private static final int PHONES_PHOTO_ID_INDEX = 2;

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriend_from_note);
		friendNote_back = (ImageView) findViewById(R.id.wo_shezhi_addfriend_fromnote_back);
		listView = (ListView) findViewById(R.id.fragment_addfragment_fromnote);
		friendNote_back.setOnClickListener(this);
		
		// The list must exist and be filled by getPhoneContacts before addTop hands it to the
		// adapter, or the screen shows no contacts.
		data=new ArrayList<Person>();
		getPhoneContacts(); 
		adapter=new AddFriendFormNoteAdapter(AddFriendFromeNotes.this);
		adapter.addTop(data);
		listView.setAdapter(adapter);

	}

	/**
	 * Queries Phone.CONTENT_URI synchronously, which yields one row per phone number, so a contact
	 * with two numbers becomes two Person entries. A null cursor leaves data empty.
	 */
	private void getPhoneContacts() {
        ContentResolver resolver = getContentResolver();

        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);
        
        if(phoneCursor != null){
            while(phoneCursor.moveToNext()){
                Person p=new Person();

                String phoneName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
               p.setName(phoneName);
                
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                
                // A photo id above zero means the contact has a stored photo; zero or less takes
                // the default branch.
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                
                Bitmap contactPhoto = null;
                
                // Use the contact's own photo if one exists, otherwise the default avatar
                if(photoid > 0 ) {
                    // The photo stream is opened through the contact's own URI, built from the
                    // contact id rather than the photo id.
                    Uri uri =ContentUris.withAppendedId(Contacts.CONTENT_URI,contactid);
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
                    contactPhoto = BitmapFactory.decodeStream(input);
                    // The stream is closed after decoding; a failed close is only printed and the
                    // decoded bitmap is still kept.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    p.setIv(contactPhoto);
                }else {
                    contactPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.touxiang_upload);
                    p.setIv(contactPhoto);
                }
             data.add(p);
            }
            
           phoneCursor.close();
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wo_shezhi_addfriend_fromnote_back:
			// Starts ConversationListActivity rather than calling finish, so this screen is not
			// closed by the back button.
			Intent intent2=new Intent(this,ConversationListActivity.class);
			startActivity(intent2);
			
			
			break;

		default:
			break;
		}
	}

}
