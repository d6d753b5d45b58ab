package com.melberex.hh2017_App;

import static com.melberex.hh2017_App.MainActivityTest.idle;
import static com.melberex.hh2017_App.MainActivityTest.lastUrl;
import static com.melberex.hh2017_App.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melberex.hh2017_App.util.HangulUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private static final String[][] PEOPLE = { { "김철수", "01012345678" }, { "이영희", "01098765432" }, { "회사", "0212345678" } };

    /** the device's phone book: serves the rows the query asks for */
    public static class PhoneBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < PEOPLE.length; i++) {
                cursor.addRow(new Object[] { i, PEOPLE[i][0], PEOPLE[i][1] });
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private MainActivity main;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        main = start(null);
    }

    private MainActivity.MViewAPI api() {
        return MainActivityTest.api(main);
    }

    private static String name(ListAdapter adapter, int position) {
        return ((TextView) adapter.getView(position, null, null).findViewById(R.id.nameField)).getText().toString();
    }

    @Test
    public void permissionIsAskedAndDenialShowsToast() {
        api().callPhonebook();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_CONTACTS }, new int[] { -1 });
        assertEquals("권한 승인을 하셔야만 사용하실 수 있습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pickerSearchesAndHandsCheckedPeopleToThePage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        api().callPhonebook();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("주소록 검색", ((TextView) dialog.findViewById(R.id.list_title)).getText().toString());
        ListAdapter list = ((ListView) dialog.findViewById(R.id.listview)).getAdapter();
        assertEquals(2, list.getCount());

        EditText search = (EditText) dialog.findViewById(R.id.edSearch);
        search.setText("ㄱㅊ");
        assertEquals(1, list.getCount());
        assertEquals("김철수", name(list, 0));
        search.setText("");
        assertEquals(2, list.getCount());
        search.setText("영희");
        assertEquals("이영희", name(list, 0));

        String before = lastUrl(main.mView);
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals(before, lastUrl(main.mView));
        assertFalse(dialog.isShowing());

        api().callPhonebook();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        list = ((ListView) dialog.findViewById(R.id.listview)).getAdapter();
        assertEquals(2, list.getCount());
        list.getView(0, null, null).findViewById(R.id.chkSelect).performClick();
        search = (EditText) dialog.findViewById(R.id.edSearch);
        search.setText("영희");
        search.setText("");
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals("javascript:fnGetUserList('\\u005b\\u007b\\u0022name\\u0022:\\u0022김철수\\u0022,"
                + "\\u0022number\\u0022:\\u002201012345678\\u0022\\u007d\\u005d')", lastUrl(main.mView));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelCloses() {
        main.fnContactView2();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void hangulInitialSoundSearch() {
        assertTrue(HangulUtils.getHangulInitialSound("김철수", "ㅊㅅ").contains("ㅊㅅ"));
        assertTrue(HangulUtils.getHangulInitialSound("김철수", "ㄱㅊ").contains("ㄱㅊ"));
        assertFalse(HangulUtils.getHangulInitialSound("김철수", "ㅎ").contains("ㅎ"));
        assertFalse(HangulUtils.getHangulInitialSound("김철수", "ㅅㅊ").contains("ㅅㅊ"));
        assertTrue(HangulUtils.getHangulInitialSound("김철수", "철수").contains("철수"));
        assertFalse(HangulUtils.getHangulInitialSound("김철수", "ㄱ수").contains("ㄱ수"));
        assertTrue(HangulUtils.getHangulInitialSound("Kim 철수", "Kim").contains("Kim"));
        assertTrue(HangulUtils.getHangulInitialSound("Kim 철수", "ㅊ").contains("ㅊ"));
    }
}
