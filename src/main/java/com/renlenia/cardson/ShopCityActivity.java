/*
 * Lets the user pick a city from the open-area list. filledData gives each Area an uppercase sort
 * letter or "#" from CharacterParser.getSelling, the list is sorted with PinyinComparator, and
 * ShopCityAdapter shows it with section letters from SideBar. Touching a letter on the side bar
 * jumps to that section. Tapping a row returns the area name as the "city" extra with RESULT_OK
 * and closes the screen.
 */
package com.renlenia.cardson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlenia.cardson.adapter.ShopCityAdapter;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.entity.Area;
import com.renlenia.cardson.sortlistview.CharacterParser;
import com.renlenia.cardson.sortlistview.PinyinComparator;
import com.renlenia.cardson.sortlistview.SideBar;
import com.renlenia.cardson.view.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopCityActivity extends BaseActivity implements View.OnTouchListener {
	private ListView sortListView;
	private SideBar sideBar;
	private ShopCityAdapter adapter;
	private CharacterParser characterParser;
	private List<Area> sourceDateList;
	private PinyinComparator pinyinComparator;
	private TextView dialog;
	private TitleView title;
	private ArrayList<Character> sections = new ArrayList<Character>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		baseSetContentView(R.layout.shop_city);
		baseSetTitleView(R.layout.title_normal);
		Bundle b = getIntent().getBundleExtra("bundle");
		b.getString("currentcity");

		initViews();
	}

	private void initViews() {
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched label is looked up; -1 means no section
				// starts with it, so the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position ); 
				}
			}
		});


		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				// The caller reads the chosen name from the "city" extra of the result Intent.
				i.putExtra("city", ((Area) adapter.getItem(position)).getAreaName());
				setResult(Activity.RESULT_OK, i);
				ScreenManager.getScreenManager().popActivity(ShopCityActivity.this);
			}
		});

		sortListView.setEmptyView(findViewById(R.id.empty));

		// Every entry of SideBar.letters except the last is copied, so the adapter's sections have
		// one entry fewer than the bar.
		for (int i = 0; i < SideBar.letters.length-1; i++) {
			sections.add(SideBar.letters[i]);
		}

		sourceDateList = filledData();
		
		// With fewer than 10 cities, for example 9, the side bar is hidden; 10 or more keeps it.
		if(sourceDateList.size() <10){
			sideBar.setVisibility(View.GONE);
		}
		
		// Sorting must follow filledData, which assigns the sort letter to every area.
		Collections.sort(sourceDateList, pinyinComparator);
		adapter = new ShopCityAdapter(mContext,sourceDateList,sections);
		sortListView.setAdapter(adapter);

		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.member_address_select_title_text));
		title.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().popActivity(ShopCityActivity.this);
			}
		});

	}

	/**
	 * Updates the Area objects from SystemConfig in place and returns the same list. A selling
	 * string starting with 'b' gives "B"; one starting with a digit gives "#". An empty selling
	 * string makes substring(0, 1) throw.
	 */
	private List<Area> filledData() {
		List<Area> areas = SystemConfig.getOpenAreaList(mContext);
		for (int i = 0; i < areas.size(); i++) {
			Area sortModel = areas.get(i);
			String pinyin = characterParser.getSelling(sortModel.getAreaName());
			String sortString = pinyin.substring(0, 1)
					.toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
		}
		return areas;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returns true, so any touch this listener receives is consumed.
		return true;
	}

	@Override
	public void onClickEffective(View v) {
		
	}

}
