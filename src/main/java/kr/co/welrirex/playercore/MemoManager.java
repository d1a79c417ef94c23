/*
 * Drives the reader's text-selection popup, memo editor and memo/search list, all laid over a
 * shared top layout above a dim backdrop. init builds the three panels and wires their buttons.
 * showSelectedTextPart places the popup at the selection position CoreLib reports, and its buttons
 * step through sub-rows for highlighting, memos, copying and searching. Memos and search hits are
 * copied from CoreLib into two lists by index, and one adapter shows whichever list listMode
 * selects, so each path that fills a list sets listMode before notifying. setOrientation records
 * an orientation flag that later sizing calls read.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.ViewLayout;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Construct with the activity and top layout, then call init once before anything else: the views,
 * the input method manager and the adapter are all created there, so any other public method
 * called earlier works on null fields.
 */
public class MemoManager {
	private Activity mActivity;
	private MTopLayout mTopLayout;
	/**
	 * selectedTextView is the selection popup, added to the layout only on its first show.
	 * dialogMemoView is the memo editor and allListView is the list panel; init adds both hidden.
	 */
	View selectedTextView, dialogMemoView, allListView;
	InputMethodManager imm;
	/**
	 * Memo text that isSelectedMemo loads into the editor; clearMemoEditText resets it to an empty
	 * string.
	 */
	String strSelectedMemo;
	/**
	 * Translucent backdrop shown together with the editor or the list panel and hidden when they
	 * close.
	 */
	private ImageView dim;
	ListView listview;
	allListAdapter listAdapter;
	boolean listMode = true; // true = memo list, false = search results
	/**
	 * Keyword of the latest search, read from whichever search field was used. Row previews and
	 * the go-to-hit call use it and its length, so it must be set before any search row is drawn.
	 */
	String searchingKeyword;
	/**
	 * Both lists are rebuilt from scratch from CoreLib. A row's position is passed back to CoreLib
	 * as the item index, so each list's order must match CoreLib's order.
	 */
	ArrayList<ListData> memoList = new ArrayList<ListData>();
	ArrayList<ListData> searchList = new ArrayList<ListData>();
	/**
	 * Only setOrientation sets this. While it is false, showSelectedTextPart and isSelectedMemo
	 * use the portrait heights 771 and 960.
	 */
	boolean isOrientationHor = false;

	public MemoManager(Activity activity, MTopLayout topLayout) {
		this.mActivity = activity;
		this.mTopLayout = topLayout;
	}

	/**
	 * Resources come from the top layout. Every view, layout and drawable in this class is
	 * resolved by name through getIdentifier against the activity's package.
	 */
	private Resources getResources() {
		return mTopLayout.getResources();
	}

	private void addView(View v) {
		mTopLayout.addView(v);
	}

	/**
	 * Static display and content sizes from MTopLayout, passed to the orientation-aware
	 * getLayoutParam calls in showSelectedTextPart and isSelectedMemo.
	 */
	private double getDisplayWidth() {
		return MTopLayout.getDisplayWidth();
	}

	private double getDisplayHeight() {
		return MTopLayout.getDisplayHeight();
	}

	private double getContentWidth() {
		return MTopLayout.getContentWidth();
	}

	private double getContentHeight() {
		return MTopLayout.getContentHeight();
	}

	public ImageView getDim() {
		return dim;
	}

	/**
	 * Only visibility changes go through this field, and the replacement view is not added to the
	 * layout here.
	 */
	public void setDim(ImageView dim) {
		this.dim = dim;
	}

	public void init() {
		dim = new ImageView(mActivity);
		// 0x99000000 is an ARGB value: black with alpha 0x99 (153 of 255, about 60 percent
		// opaque). The content behind stays visible but darkened.
		dim.setBackgroundColor(0x99000000);
		dim.setLayoutParams(new MTopLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 0, 0));
		dim.setVisibility(View.GONE);
		// The backdrop is added before the editor and the list panel, so under the default child
		// drawing order it draws beneath them. The popup, added later in showSelectedTextPart,
		// also lands above it.
		addView(dim);

		imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Inflated without a parent and not added here; showSelectedTextPart adds it on first use.
		selectedTextView = ((LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE))
				.inflate(getResources().getIdentifier("ntv_selectedtextview", "layout", mActivity.getPackageName()),
						null);
		setSelectedTextViewLayout();
		setSelectedTextViewEvent();

		dialogMemoView = ((LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE)).inflate(
				getResources().getIdentifier("ntv_dialogmemo", "layout", mActivity.getPackageName()), null);
		// The editor is added first and then hidden. Its layout and listener setup below therefore
		// run on a view already in the hierarchy, and it stays unseen until a memo button or
		// isSelectedMemo shows it.
		addView(dialogMemoView);
		dialogMemoView.setVisibility(View.GONE);
		setDialogMemoViewLayout();
		setDialogMemoViewEvent();

		allListView = ((LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE)).inflate(
				getResources().getIdentifier("ntv_listview", "layout", mActivity.getPackageName()), null);
		addView(allListView);
		allListView.setVisibility(View.GONE);
		setAllListViewLayout();
		setAllListViewEvent();

		listview = (ListView) allListView.findViewById(getResources().getIdentifier("ntv_listview_list", "id",
				mActivity.getPackageName()));
		// The adapter is attached last. Every listener that calls notifyDataSetChanged is set up
		// before this line, but none can fire until init has returned, so they always find an
		// adapter.
		listAdapter = new allListAdapter();
		ULog.i("test", listview + "");
		ULog.i("test", listAdapter + "");
		listview.setAdapter(listAdapter);
	}

	/**
	 * Sizes every part of the popup, which showSelectedTextPart shows at 430 by 90. The search row
	 * is also 430 wide, and the five 86-wide top buttons add up to the same 430.
	 */
	private void setSelectedTextViewLayout() {
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier(
						"ntv_customdialog_layout_main", "id", mActivity.getPackageName())), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewLayout.NONE, 18);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier(
						"ntv_customdialog_layout_highlight", "id", mActivity.getPackageName())), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewLayout.NONE, 18);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier(
						"ntv_customdialog_layout_highlight_sub_list", "id", mActivity.getPackageName())), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewLayout.NONE, 18);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier(
						"ntv_customdialog_layout_memo", "id", mActivity.getPackageName())), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewLayout.NONE, 18);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier(
						"ntv_customdialog_layout_search", "id", mActivity.getPackageName())), 430, 56, ViewLayout.NONE,
				18);

		// Each button's offset argument is its index times the shared 86 width (0, 86, 172, 258,
		// 344), so the five sit edge to edge. The highlight, sub-list and memo rows below repeat
		// the pattern.
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1", "id",
						mActivity.getPackageName())), 86, 56, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_2", "id",
						mActivity.getPackageName())), 86, 56, 86, ViewLayout.NONE);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_3", "id",
						mActivity.getPackageName())), 86, 56, 86 * 2, ViewLayout.NONE);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_4", "id",
						mActivity.getPackageName())), 86, 56, 86 * 3, ViewLayout.NONE);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_5", "id",
						mActivity.getPackageName())), 86, 56, 86 * 4, ViewLayout.NONE);

		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1", "id",
						mActivity.getPackageName())), 86, 56, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_2", "id",
						mActivity.getPackageName())), 86, 56, 86, ViewLayout.NONE);

		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1_1", "id",
						mActivity.getPackageName())), 86, 56, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1_2", "id",
						mActivity.getPackageName())), 86, 56, 86, ViewLayout.NONE);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1_3", "id",
						mActivity.getPackageName())), 86, 56, 86 * 2, ViewLayout.NONE);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1_4", "id",
						mActivity.getPackageName())), 86, 56, 86 * 3, ViewLayout.NONE);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_btn_1_1_5", "id",
						mActivity.getPackageName())), 86, 56, 86 * 4, ViewLayout.NONE);

		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_memo_btn_1",
						"id", mActivity.getPackageName())), 86, 56, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_memo_btn_2",
						"id", mActivity.getPackageName())), 86, 56, 86, ViewLayout.NONE);

		// The search field starts at 27, inside its 304-wide background at 7, which ends at 311.
		// The search button at 265 lies within that span. Previous and next follow at 316 and 364,
		// each 48 wide, ending at 412.
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier(
						"ntv_customdialog_search_edittext_background", "id", mActivity.getPackageName())), 304, 40, 7,
				7);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier(
						"ntv_customdialog_search_edittext", "id", mActivity.getPackageName())), 264, 40, 27, 7);
		((EditText) selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_edittext",
				"id", mActivity.getPackageName()))).setTextSize(ViewLayout.getHeightRate() * 12);
		((EditText) selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_edittext",
				"id", mActivity.getPackageName()))).setSingleLine(true);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_btn_1",
						"id", mActivity.getPackageName())), 38, 30, 265, 13);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_btn_2",
						"id", mActivity.getPackageName())), 48, 40, 316, 6);
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_search_btn_3",
						"id", mActivity.getPackageName())), 48, 40, 364, 6);

		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_arrow_up",
						"id", mActivity.getPackageName())), 27, 18, ViewLayout.NONE, ViewLayout.NONE);
		// The down arrow's offset is 90 - 18 = 72, the popup height minus the arrow height, so it
		// rests on the bottom edge of the 90-high popup. The up arrow sits at the top.
		ViewLayout.setLayoutParam(
				mActivity,
				selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_arrow_down",
						"id", mActivity.getPackageName())), 27, 18, ViewLayout.NONE, 90 - 18);
	}

	/**
	 * The popup has five rows: main, highlight, highlight sub-list, memo and search. Buttons
	 * either swap the current row for another or act and then hide the whole popup. Hiding does
	 * not reset the rows, so clearSelectedTextPart must run before the next show to bring main
	 * back.
	 */
	private void setSelectedTextViewEvent() {
		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_btn_1", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedTextView.findViewById(
								getResources().getIdentifier("ntv_customdialog_layout_main", "id",
										mActivity.getPackageName())).setVisibility(View.GONE);
						selectedTextView.findViewById(
								getResources().getIdentifier("ntv_customdialog_layout_highlight", "id",
										mActivity.getPackageName())).setVisibility(View.VISIBLE);
					}
				});

		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_btn_2", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedTextView.findViewById(
								getResources().getIdentifier("ntv_customdialog_layout_main", "id",
										mActivity.getPackageName())).setVisibility(View.GONE);
						selectedTextView.findViewById(
								getResources().getIdentifier("ntv_customdialog_layout_memo", "id",
										mActivity.getPackageName())).setVisibility(View.VISIBLE);
					}
				});

		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_btn_3", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Copies the selected text held in the top layout's support info, hides
						// the popup, then clears the selection in CoreLib.
						ClipboardManager cliped = (ClipboardManager) mActivity
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cliped.setText(mTopLayout.getSupportInfo().strSelectedTextPart);
						selectedTextView.setVisibility(View.GONE);

						CoreLib.clearTextSelect();
					}
				});

		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_btn_4", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedTextView.findViewById(
								getResources().getIdentifier("ntv_customdialog_layout_main", "id",
										mActivity.getPackageName())).setVisibility(View.GONE);
						// Switches to the search row and pre-fills its field with the current
						// selection, so a search looks up the selected text unless the user edits
						// it.
						selectedTextView.findViewById(
								getResources().getIdentifier("ntv_customdialog_layout_search", "id",
										mActivity.getPackageName())).setVisibility(View.VISIBLE);
						((EditText) selectedTextView.findViewById(getResources().getIdentifier(
								"ntv_customdialog_search_edittext", "id", mActivity.getPackageName())))
								.setText(mTopLayout.getSupportInfo().strSelectedTextPart);
					}
				});

		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_btn_5", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If no activity accepts ACTION_WEB_SEARCH, startActivity throws
						// ActivityNotFoundException. The catch absorbs it and nothing changes on
						// screen. This button does not hide the popup in either case.
						try {
							Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
							intent.putExtra(SearchManager.QUERY, mTopLayout.getSupportInfo().strSelectedTextPart);
							mActivity.startActivity(intent);
						} catch (Exception e) {
						}
					}
				});

		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_btn_1_1", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Goes one level deeper: the highlight row gives way to the sub-list of
						// five highlight buttons.
						selectedTextView.findViewById(
								getResources().getIdentifier("ntv_customdialog_layout_highlight", "id",
										mActivity.getPackageName())).setVisibility(View.GONE);
						selectedTextView.findViewById(
								getResources().getIdentifier("ntv_customdialog_layout_highlight_sub_list", "id",
										mActivity.getPackageName())).setVisibility(View.VISIBLE);
					}
				});

		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_btn_1_2", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the highlight in CoreLib and hides the popup, leaving the
						// highlight row visible for the next show unless the rows are reset.
						CoreLib.removeHighlight();
						selectedTextView.setVisibility(View.GONE);
					}
				});

		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_btn_1_1_1", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each of the five sub-list buttons passes its own fixed set of four
						// values to CoreLib.setHighlight and then hides the popup. Only the values
						// differ between the five handlers.
						CoreLib.setHighlight(255, 0, 28, 255);
						selectedTextView.setVisibility(View.GONE);
					}
				});

		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_btn_1_1_2", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CoreLib.setHighlight(251, 149, 40, 255);
						selectedTextView.setVisibility(View.GONE);
					}
				});

		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_btn_1_1_3", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CoreLib.setHighlight(254, 232, 99, 255);
						selectedTextView.setVisibility(View.GONE);
					}
				});

		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_btn_1_1_4", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CoreLib.setHighlight(139, 230, 252, 255);
						selectedTextView.setVisibility(View.GONE);
					}
				});

		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_btn_1_1_5", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CoreLib.setHighlight(139, 252, 168, 255);
						selectedTextView.setVisibility(View.GONE);
					}
				});

		// 메모추가
		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_memo_btn_1", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens an empty editor. clearTempMemo runs in CoreLib before anything is
						// typed, and the editor's save or close button later decides whether the
						// memo is stored or deleted.
						selectedTextView.setVisibility(View.GONE);
						dialogMemoView.setVisibility(View.VISIBLE);
						dim.setVisibility(View.VISIBLE);
						CoreLib.clearTempMemo();
					}
				});

		// 메모관리
		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_memo_btn_2", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rebuilds memoList: CoreLib.getMemos returns the count, and
						// getMemoListData fills a fresh ListData for each index. With three memos
						// the loop asks for 0, 1 and 2, so row positions match CoreLib's indexes.
						memoList.clear();
						listMode = true;
						int memoListEa = CoreLib.getMemos();
						ULog.i("test", "memolist Ea : " + memoListEa);
						for (int i = 0; i < memoListEa; i++) {
							ListData memoListData = new ListData();
							memoListData = CoreLib.getMemoListData(memoListData, i);
							ULog.i("test", "memoListData number : " + i);
							ULog.i("test", "memoListData tv1 : " + memoListData.tv1);
							ULog.i("test", "memoListData tv2 : " + memoListData.tv2);
							ULog.i("test", "memoListData tv3 : " + memoListData.tv3);
							memoList.add(memoListData);
						}
						// listMode was set to true before this call, so getCount returns the memo
						// count and shows the memo header when the ListView re-reads the adapter.
						listAdapter.notifyDataSetChanged();
						allListView.setVisibility(View.VISIBLE);
						dim.setVisibility(View.VISIBLE);
						selectedTextView.setVisibility(View.GONE);
					}
				});

		// 서치 검색버튼
		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_search_btn_1", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting listMode to false before notifying makes getCount return
						// searchList.size() and show the search header. CoreLib.search returns the
						// hit count, and getSearchListData fills each hit by index.
						listMode = false;
						searchList.clear();
						searchingKeyword = ((EditText) selectedTextView.findViewById(getResources().getIdentifier(
								"ntv_customdialog_search_edittext", "id", mActivity.getPackageName()))).getText()
								.toString();
						int searchListEa = CoreLib.search(searchingKeyword);
						ULog.i("test", "searchlist Ea : " + searchListEa);
						for (int i = 0; i < searchListEa; i++) {
							ListData searchListData = new ListData();
							searchListData = CoreLib.getSearchListData(searchListData, i);
							ULog.i("test", "searchListData number : " + i);
							ULog.i("test", "searchListData tv4 : " + searchListData.tv4);
							ULog.i("test", "searchListData tv5 : " + searchListData.tv5);
							searchList.add(searchListData);
						}

						((EditText) allListView.findViewById(getResources().getIdentifier(
								"ntv_listview_top_search_edittext", "id", mActivity.getPackageName())))
								.setText(((EditText) selectedTextView.findViewById(getResources().getIdentifier(
										"ntv_customdialog_search_edittext", "id", mActivity.getPackageName())))
										.getText().toString());

						// The keyword has just been copied into the list panel's own search field,
						// so a follow-up search from the list starts from the same text.
						listAdapter.notifyDataSetChanged();
						allListView.setVisibility(View.VISIBLE);
						dim.setVisibility(View.VISIBLE);
						selectedTextView.setVisibility(View.GONE);
					}
				});

		// 서치 이전버튼
		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_search_btn_2", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Previous and next both re-run CoreLib.search on the field's current text
						// before moving, so an edited keyword takes effect. moveToSearch gets the
						// direction flag (false here, true for next) and the keyword length.
						searchingKeyword = ((EditText) selectedTextView.findViewById(getResources().getIdentifier(
								"ntv_customdialog_search_edittext", "id", mActivity.getPackageName()))).getText()
								.toString();
						ULog.i("test", "searchlist Ea : " + CoreLib.search(searchingKeyword));
						CoreLib.moveToSearch(false, searchingKeyword.length());
					}
				});

		// 서치 다음버튼
		selectedTextView.findViewById(
				getResources().getIdentifier("ntv_customdialog_search_btn_3", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						searchingKeyword = ((EditText) selectedTextView.findViewById(getResources().getIdentifier(
								"ntv_customdialog_search_edittext", "id", mActivity.getPackageName()))).getText()
								.toString();
						ULog.i("test", "searchlist Ea : " + CoreLib.search(searchingKeyword));
						// The length here is read from the field again. It equals
						// searchingKeyword.length(), since that was assigned from the same text
						// just above.
						CoreLib.moveToSearch(true, ((EditText) selectedTextView.findViewById(getResources()
								.getIdentifier("ntv_customdialog_search_edittext", "id", mActivity.getPackageName())))
								.getText().length());
					}
				});
	}

	/**
	 * The editor is 614 by 771. The 80-high top bar is followed by the text background at offset
	 * 80 with height 691 (80 + 691 = 771). The 514-wide field at 50 leaves 50 on each side (50 +
	 * 514 + 50 = 614).
	 */
	private void setDialogMemoViewLayout() {
		dialogMemoView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, dialogMemoView, 614, 771, ViewLayout.NONE,
				ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight));

		ViewLayout.setLayoutParam(
				mActivity,
				dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_top", "id",
						mActivity.getPackageName())), 614, 80, ViewLayout.NONE, ViewLayout.NONE);
		ViewLayout.setLayoutParam(
				mActivity,
				dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id",
						mActivity.getPackageName())), 514, 571, 50, 110);
		((EditText) dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id",
				mActivity.getPackageName()))).setTextSize(ViewLayout.getHeightRate() * 12);
		((EditText) dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id",
				mActivity.getPackageName()))).setSingleLine(true);
		ViewLayout.setLayoutParam(
				mActivity,
				dialogMemoView.findViewById(getResources().getIdentifier(
						"ntv_dialogmemo_edittext_background", "id", mActivity.getPackageName())), 614, 691,
				ViewLayout.NONE, 80);
		// Save sits at 40 and close at 503. At 68 wide, close ends at 571, leaving 43 to the right
		// edge, close to save's 40 on the left.
		ViewLayout.setLayoutParam(
				mActivity,
				dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_btn_save", "id",
						mActivity.getPackageName())), 68, 31, 40, 35);
		ViewLayout.setLayoutParam(
				mActivity,
				dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_btn_close", "id",
						mActivity.getPackageName())), 68, 31, 503, 35);
	}

	/**
	 * Save and close both treat an empty field as a request to drop the memo, calling
	 * CoreLib.deleteMemo instead of setMemo. contentEquals("") matches only a zero-length string,
	 * so whitespace counts as text and is saved.
	 */
	private void setDialogMemoViewEvent() {
		dialogMemoView.findViewById(
				getResources().getIdentifier("ntv_dialogmemo_btn_save", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((((EditText) dialogMemoView.findViewById(getResources().getIdentifier(
								"ntv_dialogmemo_edittext", "id", mActivity.getPackageName()))).getText().toString())
								.contentEquals("")) {
							CoreLib.deleteMemo();
						} else {
							CoreLib.setMemo((((EditText) dialogMemoView.findViewById(getResources().getIdentifier(
									"ntv_dialogmemo_edittext", "id", mActivity.getPackageName()))).getText()
									.toString()));
						}
						clearMemoEditText();
					}
				});

		dialogMemoView.findViewById(
				getResources().getIdentifier("ntv_dialogmemo_btn_close", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close stores nothing. Non-empty text is discarded when clearMemoEditText
						// empties the field; only an empty field leads to deleteMemo.
						if ((((EditText) dialogMemoView.findViewById(getResources().getIdentifier(
								"ntv_dialogmemo_edittext", "id", mActivity.getPackageName()))).getText().toString())
								.contentEquals("")) {
							CoreLib.deleteMemo();
						}
						clearMemoEditText();
					}
				});
	}

	/**
	 * Shared exit for the editor. It empties the field and strSelectedMemo, hides the keyboard
	 * using the editor's window token, then hides the editor and the backdrop.
	 */
	public void clearMemoEditText() {
		((EditText) dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id",
				mActivity.getPackageName()))).setText("");
		strSelectedMemo = "";

		imm.hideSoftInputFromWindow(dialogMemoView.getWindowToken(), 0);
		dialogMemoView.setVisibility(View.GONE);
		dim.setVisibility(View.GONE);
	}
	/**
	 * The list panel is 640 by 960 with rows starting at offset 18, 68. The memo and search header
	 * labels share the 86 by 25 size, and getCount shows only one of them at a time.
	 */
	private void setAllListViewLayout() {
		ULog.i("test", "alllistview call");
		allListView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, allListView, 640, 960, ViewLayout.NONE,
				ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight));
		ULog.i("test", "alllistview end");

		ViewLayout.setLayoutParam(
				mActivity,
				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_memo", "id",
						mActivity.getPackageName())), 86, 25, 277, 23);
		ViewLayout.setLayoutParam(
				mActivity,
				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search", "id",
						mActivity.getPackageName())), 86, 25, 43, 23);
		ViewLayout.setLayoutParam(
				mActivity,
				allListView.findViewById(getResources().getIdentifier(
						"ntv_listview_top_search_layout", "id", mActivity.getPackageName())), 438, 37, 149, 19);
		ViewLayout.setLayoutParam(
				mActivity,
				allListView.findViewById(getResources().getIdentifier(
						"ntv_listview_top_search_edittext_background", "id", mActivity.getPackageName())), 379, 37,
				ViewLayout.NONE, ViewLayout.NONE);
		// Inside the 438-wide search layout, the 379-wide field background starts at the left edge
		// and the text starts at 25. The 59-wide search button at 320 ends at 379, the
		// background's right edge.
		ViewLayout.setLayoutParam(
				mActivity,
				allListView.findViewById(getResources().getIdentifier(
						"ntv_listview_top_search_edittext", "id", mActivity.getPackageName())), 270, 37, 25,
				ViewLayout.NONE);
		((EditText) allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_edittext", "id",
				mActivity.getPackageName()))).setTextSize(ViewLayout.getHeightRate() * 12);
		((EditText) allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_edittext", "id",
				mActivity.getPackageName()))).setSingleLine(true);
		ViewLayout.setLayoutParam(
				mActivity,
				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_btn_search",
						"id", mActivity.getPackageName())), 59, 37, 320, ViewLayout.NONE);
		ViewLayout.setLayoutParam(
				mActivity,
				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_btn_close", "id",
						mActivity.getPackageName())), 66, 35, 551, 23);
		ViewLayout.setLayoutParam(
				mActivity,
				allListView.findViewById(getResources().getIdentifier("ntv_listview_list", "id",
						mActivity.getPackageName())), ViewLayout.NONE, ViewLayout.NONE, 18, 68);
	}

	/**
	 * Repeats the popup's search but keeps the panel open. notifyDataSetChanged alone switches the
	 * header and the rows over to the new results.
	 */
	private void setAllListViewEvent() {
		allListView.findViewById(
				getResources().getIdentifier("ntv_listview_top_search_btn_search", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listMode = false;
						searchList.clear();
						searchingKeyword = ((EditText) allListView.findViewById(getResources().getIdentifier(
								"ntv_listview_top_search_edittext", "id", mActivity.getPackageName()))).getText()
								.toString();
						int searchListEa = CoreLib.search(searchingKeyword);
						ULog.i("test", "searchlist Ea : " + searchListEa);
						for (int i = 0; i < searchListEa; i++) {
							ListData searchListData = new ListData();
							searchListData = CoreLib.getSearchListData(searchListData, i);
							ULog.i("test", "searchListData number : " + i);
							ULog.i("test", "searchListData tv4 : " + searchListData.tv4);
							ULog.i("test", "searchListData tv5 : " + searchListData.tv5);
							searchList.add(searchListData);
						}

						listAdapter.notifyDataSetChanged();
						ULog.i("test", "listview height : " + listview.getHeight());
					}
				});

		allListView.findViewById(
				getResources().getIdentifier("ntv_listview_top_btn_close", "id", mActivity.getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing only hides the panel and the backdrop. Both lists keep their
						// contents until the next rebuild.
						allListView.setVisibility(View.GONE);
						dim.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * One adapter serves both lists. listMode selects the source on every call, so the mode and
	 * the matching list must both be updated before notifyDataSetChanged.
	 */
	public class allListAdapter extends BaseAdapter {
		class ViewHolder {
			TextView tv1, tv2;
			ImageView move, delete;
		}

		private ViewHolder holder;

		/**
		 * Besides counting, this sets the header's visibility: the memo label in memo mode, and
		 * the search label and field otherwise. The ListView calls getCount after each
		 * notifyDataSetChanged, so the header follows every rebuild.
		 */
		@Override
		public int getCount() {
			if (listMode) {
				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_memo", "id",
						mActivity.getPackageName())).setVisibility(View.VISIBLE);
				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search", "id",
						mActivity.getPackageName())).setVisibility(View.GONE);
				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_layout", "id",
						mActivity.getPackageName())).setVisibility(View.GONE);
				return memoList.size();
			} else {
				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_memo", "id",
						mActivity.getPackageName())).setVisibility(View.GONE);
				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search", "id",
						mActivity.getPackageName())).setVisibility(View.VISIBLE);
				allListView.findViewById(getResources().getIdentifier("ntv_listview_top_search_layout", "id",
						mActivity.getPackageName())).setVisibility(View.VISIBLE);
				return searchList.size();
			}
		}

		/**
		 * getItem and getItemId both return the position itself; getView reads the lists directly
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * A row is inflated only when no recycled view is given. Its holder is stored as the
		 * view's tag and sized once, and recycled rows fetch the holder back from the tag. The
		 * holder field is overwritten on each call, so it is meaningful only within one getView.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListData item = null;
			if (convertView == null) {
				convertView = ((LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE))
						.inflate(getResources().getIdentifier("ntv_listview_row", "layout", mActivity.getPackageName()),
								null);

				holder = new ViewHolder();
				holder.tv1 = (TextView) convertView.findViewById(getResources().getIdentifier(
						"ntv_listview_row_textview_1", "id", mActivity.getPackageName()));
				holder.tv2 = (TextView) convertView.findViewById(getResources().getIdentifier(
						"ntv_listview_row_textview_2", "id", mActivity.getPackageName()));
				holder.move = (ImageView) convertView.findViewById(getResources().getIdentifier(
						"ntv_listview_row_btn_move", "id", mActivity.getPackageName()));
				holder.delete = (ImageView) convertView.findViewById(getResources().getIdentifier(
						"ntv_listview_row_btn_delete", "id", mActivity.getPackageName()));
				convertView.setTag(holder);
				applyListRowResolution(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The delete button is shown only in memo mode. An out-of-range position throws inside
			// the try, leaving item null, and the row then shows the "temp" placeholder text.
			try {
				if (listMode) {
					item = memoList.get(position);
					holder.delete.setVisibility(View.VISIBLE);
				} else {
					item = searchList.get(position);
					holder.delete.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}

			ULog.i("test", "listview Pos : " + position);
			if (item != null) {
				if (listMode) {
					// The first column is 1-based, so position 0 shows "1". In memo mode the
					// second column shows the item's tv1 text.
					holder.tv1.setText((position+1)+"");
					holder.tv2.setText(item.tv1);
				} else {
					holder.tv1.setText((position+1)+"");
					// The keyword the hits were searched for; the search field may have changed since.
					int length = searchingKeyword.length();
					// cut a window of about 7 characters around the hit for the preview
					int min = item.tv4.length();
					int max = 0;
					if(item.tv5 < 7){
						min = 0;
						max = item.tv5 + length + 7;
					} else if(item.tv5 + length + 7 > min){
						max = min;
						min = max - length - 14; 
					} else {
						min = item.tv5 - 7;
						max = item.tv5 + length + 7;
					}
					// Clamps the window into tv4. For a hit at 3 in a 10-character text, max drops
					// from 14 to 10; a middle-branch min below zero becomes 0.
					if(max > item.tv4.length()){
						max = item.tv4.length();
					}
					if(min < 0){
						min = 0;
					}
					ULog.i("test", min + " / " + max);
					// The keyword is wrapped in a red font tag. Every piece, including the
					// keyword, is escaped with htmlEncode, so characters such as < or & in the
					// text stay literal when Html.fromHtml parses the string.
					String strHightlight = "<font color=\"#ff0000\">";
					strHightlight += TextUtils.htmlEncode(searchingKeyword);
					strHightlight += "</font>";
					String strNormal = item.tv4.substring(min, max);
					// startPos is the keyword's first occurrence inside the window. In the
					// 23-to-41 example it is 7 when no earlier copy falls in the window; endPos is
					// then 7 + 4 - 1 = 10, and the piece after the keyword starts at 11.
					int startPos = strNormal.indexOf(searchingKeyword);
					int endPos = startPos + searchingKeyword.length() - 1;
					strNormal = TextUtils.htmlEncode(strNormal.substring(0, startPos)) + strHightlight
							+ TextUtils.htmlEncode(strNormal.substring(endPos + 1, strNormal.length()));
					holder.tv2.setText(Html.fromHtml(strNormal));
				}
			} else {
				holder.tv1.setText("temp");
				holder.tv2.setText("temp");
			}
			// Listeners are set again on every bind, so a recycled row acts on its new position.
			// listMode is read when the button is tapped, not when the row is bound.
			holder.move.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Memo rows go to the memo by index. Search rows go to the hit by index,
					// passing the keyword length. Either way the panel and the backdrop then
					// close.
					if(listMode){
					CoreLib.gotoMemo(position);
					} else {
						CoreLib.gotoSearch(position, searchingKeyword.length());
						ULog.i("test", "edittext length : " + ((EditText) allListView.findViewById(getResources().getIdentifier(
								"ntv_listview_top_search_edittext", "id", mActivity.getPackageName()))).getText()
								.length());
					}
					allListView.setVisibility(View.GONE);
					getDim().setVisibility(View.GONE);
				}
			});
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// After deleting, the memo list is reloaded from CoreLib, so the remaining
					// rows are renumbered and their positions match CoreLib's indexes again.
					if(listMode){
						CoreLib.deleteMemoList(position);
						memoList.clear();
						int memoListEa = CoreLib.getMemos();
						ULog.i("test", "memolist Ea : " + memoListEa);
						for (int i = 0; i < memoListEa; i++) {
							ListData memoListData = new ListData();
							memoListData = CoreLib.getMemoListData(memoListData, i);
							ULog.i("test", "memoListData number : " + i);
							ULog.i("test", "memoListData tv1 : " + memoListData.tv1);
							ULog.i("test", "memoListData tv2 : " + memoListData.tv2);
							ULog.i("test", "memoListData tv3 : " + memoListData.tv3);
							memoList.add(memoListData);
						}
						listAdapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * tv1 sits at 40 and is 100 wide, ending at 140 where tv2 starts. tv2 is 280 wide and ends at
	 * 420. Move sits at 440 (ending at 489) and delete at 509 (ending at 558). Text size uses the
	 * same getHeightRate() * 12 as the edit fields.
	 */
	public void applyListRowResolution(allListAdapter.ViewHolder holder) {
		ViewLayout.setLayoutParam(mActivity, holder.tv1, 100, 43, 40, ViewLayout.NONE);
		holder.tv1.setTextSize(ViewLayout.getHeightRate() * 12);
		holder.tv1.setSingleLine(true);
		ViewLayout.setLayoutParam(mActivity, holder.tv2, 280, 43, 140, ViewLayout.NONE);
		holder.tv2.setTextSize(ViewLayout.getHeightRate() * 12);
		holder.tv2.setSingleLine(true);
		ViewLayout.setLayoutParam(mActivity, holder.move, 49, 30, 440, 6);
		ViewLayout.setLayoutParam(mActivity, holder.delete, 49, 30, 509, 6);
	}

	/**
	 * Applies landscape (0, or sensor-landscape 3) or portrait (1) backgrounds and sizes from the
	 * content info; any other value changes nothing. Landscape heights are the portrait ones minus
	 * 89 for the editor, while the list goes from 960 to 687 and its rows area from 860 to 540.
	 */
	public void setOrientation() {
		mActivity.getWindowManager().getDefaultDisplay().getOrientation();
		ULog.i("test", "changed Configuration");
		// The case is chosen from the content info's orientation value. isOrientationHor, set in
		// each branch, is what showSelectedTextPart and isSelectedMemo later read.
		switch (mTopLayout.getContentInfo().orientation) {
		case 0:
		case 3: {
			ULog.i("test", "changed Landscape");
			isOrientationHor = true;
			// These lookups go through the top layout, which reaches the list root and the editor
			// background because init added both panels to it.
			findViewById(getResources().getIdentifier("ntv_listview_root", "id", mActivity.getPackageName()))
					.setBackgroundResource(
							getResources().getIdentifier("ntv_alllistview_bg_hor", "drawable",
									mActivity.getPackageName()));
			findViewById(
					getResources().getIdentifier("ntv_dialogmemo_edittext_background", "id", mActivity.getPackageName()))
					.setBackgroundResource(
							getResources().getIdentifier("ntv_edittext_background_hor", "drawable",
									mActivity.getPackageName()));
			// In landscape the list panel is 687 high, with rows 540 high at offset 80, ending at
			// 620. The editor is 682 (771 - 89), and its background, 602 high from 80, still ends
			// at 682.
			allListView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, allListView, 640, 687, ViewLayout.NONE,
					ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight));
			ViewLayout.setLayoutParam(mActivity, listview, 640, 540, ViewLayout.NONE, 80);
			dialogMemoView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, dialogMemoView, 614, 771 - 89,
					ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth,
					mTopLayout.getGlView().mHeight));
			ViewLayout.setLayoutParam(
					mActivity,
					dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext",
							"id", mActivity.getPackageName())), 514, 571 - 89, 50, 110);
			ViewLayout.setLayoutParam(
					mActivity,
					dialogMemoView.findViewById(getResources().getIdentifier(
							"ntv_dialogmemo_edittext_background", "id", mActivity.getPackageName())), 614, 691 - 89,
					ViewLayout.NONE, 80);
			break;
		}
		case 1: {
			ULog.i("test", "changed Portrait");
			isOrientationHor = false;
			findViewById(getResources().getIdentifier("ntv_listview_root", "id", mActivity.getPackageName()))
					.setBackgroundResource(
							getResources().getIdentifier("ntv_alllistview_bg", "drawable", mActivity.getPackageName()));
			findViewById(
					getResources().getIdentifier("ntv_dialogmemo_edittext_background", "id", mActivity.getPackageName()))
					.setBackgroundResource(
							getResources().getIdentifier("ntv_edittext_background", "drawable",
									mActivity.getPackageName()));
			allListView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, allListView, 640, 960, ViewLayout.NONE,
					ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight));
			// Portrait rows end at 80 + 860 = 940, inside the 960-high panel.
			ViewLayout.setLayoutParam(mActivity, listview, 640, 860, ViewLayout.NONE, 80);
			dialogMemoView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, dialogMemoView, 614, 771,
					ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth,
					mTopLayout.getGlView().mHeight));
			ViewLayout.setLayoutParam(
					mActivity,
					dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext",
							"id", mActivity.getPackageName())), 514, 571, 50, 110);
			ViewLayout.setLayoutParam(
					mActivity,
					dialogMemoView.findViewById(getResources().getIdentifier(
							"ntv_dialogmemo_edittext_background", "id", mActivity.getPackageName())), 614, 691,
					ViewLayout.NONE, 80);
			break;
		}
		}
	}

	/**
	 * Searches the whole top layout's tree rather than one panel.
	 */
	private View findViewById(int resId) {
		return mTopLayout.findViewById(resId);
	}
	
	/**
	 * Restores the popup to its main row with every sub-row hidden, then hides the popup, so the
	 * next showSelectedTextPart opens on the main row.
	 */
	public void clearSelectedTextPart(){
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_main", "id", mActivity.getPackageName())).setVisibility(View.VISIBLE);
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_highlight", "id", mActivity.getPackageName())).setVisibility(View.GONE);
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_highlight_sub_list", "id", mActivity.getPackageName())).setVisibility(View.GONE);
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_memo", "id", mActivity.getPackageName())).setVisibility(View.GONE);
		selectedTextView.findViewById(getResources().getIdentifier("ntv_customdialog_layout_search", "id", mActivity.getPackageName())).setVisibility(View.GONE);
		selectedTextView.setVisibility(View.GONE);
		ULog.i("test", "Clear SelectedTextPart !!");
	}
	
	public void showSelectedTextPart(){
        selectedTextView.setVisibility(View.VISIBLE);
        ULog.i("test", "Catched SelectedTextPart !!");

        // the popup is added to the layout only once, marked by its tag
        if(selectedTextView.getTag()!=null){
        	ULog.i("test", "not null");
		} else {
			selectedTextView.setTag("selectedTextView");
			addView(selectedTextView);
			ULog.i("test", "null");
		}

        // The selection position from CoreLib is passed as x and y with the true flag, plus the
        // orientation and the display and content sizes. The fixed panels instead pass NONE
        // offsets and false.
        int x = CoreLib.getSelectedTextPosX();
        int y = CoreLib.getSelectedTextPosY();
        
        selectedTextView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, selectedTextView, 430, 90, x, y, true,
                mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight, isOrientationHor, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));
		// The logged width and height come from the previous layout pass, because new layout
		// params take effect only at the next pass. On the first show they are 0.
		ULog.i("test", "selectedTextView : " + selectedTextView.getWidth() + " " + selectedTextView.getHeight() + " " + x + " " + y);
		ULog.i("test", "Completed SelectedTextPart !!");
		
        // The editor and the list are resized here as well. They use the same heights as
        // setOrientation, but through the orientation-aware overload that also takes the display
        // and content sizes.
        if(isOrientationHor){
        	dialogMemoView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, dialogMemoView, 614, 771 - 89,
					ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth,
					mTopLayout.getGlView().mHeight, isOrientationHor, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));
        	allListView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, allListView, 640, 687, ViewLayout.NONE,
        			ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight, isOrientationHor, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));
        } else {
        	dialogMemoView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, dialogMemoView, 614, 771,
					ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth,
					mTopLayout.getGlView().mHeight, isOrientationHor, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));
        	allListView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, allListView, 640, 960, ViewLayout.NONE,
        			ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight, isOrientationHor, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));
        }
	}
	
	/**
	 * Opens the editor on an existing memo: resizes both panels, reads the memo text from the
	 * support info, shows the editor with the backdrop, fills the field and asks for the keyboard.
	 * The 682 here equals the 771 - 89 used elsewhere.
	 */
	public void isSelectedMemo(){
		if (isOrientationHor) {
			dialogMemoView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, dialogMemoView, 614, 682,
					ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight,
					isOrientationHor, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));
			allListView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, allListView, 640, 687, ViewLayout.NONE,
					ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight,
					isOrientationHor, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));
		} else {
			dialogMemoView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, dialogMemoView, 614, 771,
					ViewLayout.NONE, ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight,
					isOrientationHor, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));
			allListView.setLayoutParams(ViewLayout.getLayoutParam(mActivity, allListView, 640, 960, ViewLayout.NONE,
					ViewLayout.NONE, false, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight,
					isOrientationHor, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight()));

		}

		ULog.i("test", "isSelectedMemo !!");
		strSelectedMemo = mTopLayout.getSupportInfo().strSelectedMemo;
		// Logged before setText, so this shows the field's previous content, which
		// clearMemoEditText leaves empty.
		ULog.i("test",
				"Edittext str = "
						+ ((EditText) dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext",
								"id", mActivity.getPackageName()))).getText().toString());
		dialogMemoView.setVisibility(View.VISIBLE);
		dim.setVisibility(View.VISIBLE);
		((EditText) dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id",
				mActivity.getPackageName()))).setText(strSelectedMemo);
		ULog.i("test", "Memo str = " + strSelectedMemo);
		// The keyboard is requested after the editor has been made visible and filled. Flag 0
		// passes no extra show options.
		imm.showSoftInput(dialogMemoView.findViewById(getResources().getIdentifier("ntv_dialogmemo_edittext", "id",
				mActivity.getPackageName())), 0);
	}
}
