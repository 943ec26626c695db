package com.elrotix.android.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A page that browses folders from the SD card root. It lists the folders and the files its
 * Filter keeps, folders first; a folder row opens it, the ".." row goes up, a file row goes to the
 * FileListener.
 */
public class FileBrowser extends LinearLayout {

	public interface FileListener {
		void onFileSelected(FileBrowser fileBrowser, File file);
	}

	/**
	 * Keeps the files whose name ends with one of the suffixes, ignoring case.
	 */
	public static class Filter {

		private final String[] suffixes;

		public Filter(String... suffixes) {
			this.suffixes = suffixes;
		}

		public boolean accept(File file) {
			String name = file.getName().toLowerCase();
			for (String suffix : suffixes) {
				if (name.endsWith(suffix.toLowerCase())) {
					return true;
				}
			}
			return false;
		}
	}

	private final Filter filter;

	private final FileListener listener;

	private final TextView pathView;

	/** The rows: the parent folder first (shown as ".."), then the folders, then the files. */
	private final List<File> files = new ArrayList<File>();

	private File folder;

	private final BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			TextView row = view == null ? new TextView(getContext()) : (TextView) view;
			row.setPadding(24, 24, 24, 24);
			row.setText(getName(position));
			return row;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public int getCount() {
			return files.size();
		}
	};

	public FileBrowser(Context context, Filter filter, FileListener listener) {
		super(context);
		this.filter = filter;
		this.listener = listener;
		setOrientation(VERTICAL);
		pathView = new TextView(context);
		pathView.setPadding(24, 24, 24, 24);
		addView(pathView);
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				File file = files.get(position);
				if (file.isDirectory()) {
					open(file);
				} else {
					FileBrowser.this.listener.onFileSelected(FileBrowser.this, file);
				}
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		open(new File(SDCard.getSDCardRootPath()));
	}

	private String getName(int position) {
		if (position == 0 && folder.getParentFile() != null) {
			return "..";
		}
		File file = files.get(position);
		return file.isDirectory() ? file.getName() + "/" : file.getName();
	}

	private void open(File folder) {
		this.folder = folder;
		pathView.setText(folder.getAbsolutePath());
		files.clear();
		if (folder.getParentFile() != null) {
			files.add(folder.getParentFile());
		}
		List<File> folders = new ArrayList<File>();
		List<File> kept = new ArrayList<File>();
		// null when the folder cannot be read: it shows empty
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					folders.add(child);
				} else if (filter.accept(child)) {
					kept.add(child);
				}
			}
		}
		Comparator<File> byName = new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		};
		folders.sort(byName);
		kept.sort(byName);
		files.addAll(folders);
		files.addAll(kept);
		adapter.notifyDataSetChanged();
	}
}
