package com.renvevik.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevik.R;
import com.renvevik.db.MyProvider;
import com.renvevik.db.TrackDatabase;
import com.renvevik.model.ContentType;
import com.renvevik.model.PrefKeys;
import com.renvevik.util.DurationFormatter;

import java.util.ArrayList;

/**
 * Search screen. It offers suggestions from earlier queries, voice input, and a choice between
 * video and channel search.
 */
public class SearchFragment extends BaseFragment {
	private AutoCompleteTextView searchInput;
	private ImageButton voiceButton;
	private RadioGroup sourceGroup;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search, container, false);
		
		// Для поиск по кнопке
		final Button searchButton = (Button) rootView.findViewById(R.id.search);// сам поиск
		DurationFormatter.applyStyle(-1, searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() { // вешаем на нее действие using OnClickListener
			@Override
			public void onClick(View v) {
				performSearch();
			}
		});
		
		// Для поиска по автозаполнившемуся полю
		searchInput = (AutoCompleteTextView) rootView.findViewById(R.id.autocomplete); // EditText для ввода поискового запроса
		
		// The cursor is null until the filter first runs a query.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_list_item_1, // как отображаем 
				null, // курсор null - потому что его еще не подсоединили 
				new String[]{"name"}, // колонка, которую показываем в подсказке
				new int[]{android.R.id.text1},
				0);
		
		//подключаем к полю заранее заготовленный адаптер
		searchInput.setAdapter(adapter);
		
		// и находим по курсору запросы через функцию queryNames()
		adapter.setFilterQueryProvider(new FilterQueryProvider() { // задаем функцию, которая находит нам запросы, подходящие под исходный набор букв
			// FilterQueryProvider is called on the filter's background thread, so this query does
			// not block the UI.
			public Cursor runQuery(CharSequence constraint) {
				return queryNames(constraint);
			}
		});

		// превращаем строку курсора в текст подсказки
		adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
			@Override
			public CharSequence convertToString(Cursor cursor) {
				// The text that goes into the field when a suggestion is picked.
				return cursor.getString(cursor.getColumnIndex("name"));
			}
		});
		
		// выполняем поиск по фразе, набранной на клавиатуре
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done key searches. Other actions return false and keep their default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					performSearch();
					return true;
				}
				return false;
			}
		});

		sourceGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup); // радио-группа с выбором между поиском по видео и по каналам.
		sourceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) { // при выборе источника...
				// Stores the checked view id, not an index.
				DurationFormatter.putInt(getActivity(), PrefKeys.SEARCH_SOURCE, checkedId); // в SharedPreferences просто сохранили свежий источник
			}
		});
		
		// достаем из SharedPreferences последний выбранный источник и передаем его в радио-группу
		int lastSourceChecked = DurationFormatter.getInt(getActivity(), PrefKeys.SEARCH_SOURCE, R.id.radioVideo);
		// Only the two known radio ids are accepted. Any other stored value falls back to video
		// search.
		if (lastSourceChecked == R.id.radioVideo || lastSourceChecked == R.id.radioChannel) {
			sourceGroup.check(lastSourceChecked);
		} else {
			sourceGroup.check(R.id.radioVideo);
		}
		
		initVoiceButton(rootView);
		
		return rootView;
	}
	private void hideKeyboard() {
		// скрываем клавиатуру
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}
	
	@Override
	public void onDestroy() {
		// The keyboard is hidden before the view goes away so it does not stay open.
		hideKeyboard();
		super.onDestroy();
	}

	/** Выполняем поиск по фразе searchInput.getText() набранной пользователем */
	private void performSearch() {
		Log.i("performSearch() ", "performSearch() ");
		// Not trimmed, so only a zero-length query is rejected. A query of spaces is stored and
		// searched.
		String query = searchInput.getText().toString();
		hideKeyboard();
		
		// искомая фраза пустая - пишем ему, что пустая
		if (TextUtils.isEmpty(query)) {
			Toast.makeText(getActivity(), R.string.empty_query, Toast.LENGTH_SHORT).show(); // приходит тоаст: как-бы пустая
		}else{
			// записываем запрос в бд
			TrackDatabase.insertNameInBackground(getActivity(), query);
			openContent(ContentType.SEARCH, query);
		}
	}
	
	public Cursor queryNames(CharSequence name){
		String selection  = "name LIKE ? ";
		// The text is wrapped in %, so "cat" matches any earlier query containing it, such as
		// "black cat video". Results are newest first.
		String[] selectionArgs = new String[]{"%"+name+"%"};// ищем прошлые запросы, содержащие введенный текст
		String[] projection = new String[] { "_id", "name" };

		String sortOrder = "date_added DESC";
		ContentResolver cr = getActivity().getContentResolver();

		return cr.query(MyProvider.SEARCH_URI, projection, selection, selectionArgs, sortOrder);
	}
	
	/**
	 * Kept as a field so the list item click can dismiss the dialog that contains the list.
	 */
	private AlertDialog resultDialog = null;
	
	private void initVoiceButton(View rootView) {
		voiceButton = (ImageButton) rootView.findViewById(R.id.voiceButton);
		
		voiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 10 is the value onActivityResult checks for.
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				// В этом поле интента устанавливаем голосовую модель распознавания речи.
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				// Информационное сообщение, которое должно быть отображено при вводе голоса
	            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_search));
				// Запускаем метод startActivityForResult () с Intent в качестве параметра и кодом запроса
				startActivityForResult(intent, 10);
			}
		});
	}
	
	/**
	 * Функция, которая будет выполнена после возврата из голосовой активности
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled recognition, or any other request code, is ignored with no message.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			// Получаем и сохраняем в массив набор слов, наиболее точно соответствующих голосу пользователя
			final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Shows the "nothing found" toast when recognition returns no phrases.
			if (matches != null && matches.size() > 0) {// если смогли что-нибудь разобрать
				Activity activity = getActivity();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				ListView matchList = new ListView(activity);
				ArrayAdapter<String> matchAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, matches);
				matchList.setAdapter(matchAdapter);
				matchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The chosen phrase replaces the field text and is searched as if it had
						// been typed.
						String selectedValue = (String) parent.getItemAtPosition(position);
						searchInput.setText(selectedValue);
						performSearch();
						resultDialog.dismiss();
					}
				});
				
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				
				resultDialog = builder.create();
				resultDialog.setView(matchList);
				resultDialog.show();
				Log.i("REQUEST_VOICE_SEARCH", matches.toString());
			}else{
				Toast.makeText(getActivity(), R.string.nothing_found, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
