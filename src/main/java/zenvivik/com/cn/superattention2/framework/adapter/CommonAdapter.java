/*
 * Base adapter that holds an item list and one row layout id, reports the row count, and in
 * getView gets a row holder from ViewHolder.get, then passes it with that row's item to the
 * subclass's convert to fill in.
 */
package zenvivik.com.cn.superattention2.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 抽象ListView、GridView的适配器, 避免多次重载getView
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected Context mContext;
	protected List<T> mDatas;
	private int layoutId;

	public int getLayoutId() {
		return layoutId;
	}

	public CommonAdapter(Context context, List<T> mDatas, int layoutId) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mDatas = mDatas;
		this.layoutId = layoutId;
	}

	public List<T> getDatas() {
		return mDatas;
	}

	/**
	 * Swaps the list reference and asks attached views to redraw.
	 */
	public void setDatas(List<T> mDatas) {
		this.mDatas = mDatas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view asks for no items.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id shifts when earlier items are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,layoutId, position);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	public abstract void convert(ViewHolder viewHolder, T item);
}
