/*
 * Base list adapter whose count, items and view types all come from a SectionAdapterDataSource
 * that flattens sections into one sequence: each section header followed by its rows. Subclasses
 * still have to supply getView. The data source can be replaced directly on the calling thread or
 * posted to the UI thread, after which the list is told to redraw.
 */
package com.pelrilin.zeens.data.model.abst;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class AbstractSectionAdapter<T> extends BaseAdapter {


    //Le contenu Dynamique est géré par ce DataSource
    private SectionAdapterDataSource<T> sectionAdapterDataSource;
    private Context context;
    private LayoutInflater mInflater;

    /**
     * Starts with an empty data source, so getCount returns 0 until data is set.
     */
    public AbstractSectionAdapter(Context _context) {
        this.context = _context;
        this.sectionAdapterDataSource = new SectionAdapterDataSource<T>();
        mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSectionAdapterDataSource(SectionAdapterDataSource<T> _sectionAdapterDataSource){
        this.sectionAdapterDataSource = _sectionAdapterDataSource;
        notifyDataSetChanged();
    }

    /**
     * Requires the context to be an Activity; the swap is posted to the UI thread through
     * refresAdapter, which posts the actual assignment once more.
     */
    public void setSectionAdapterDataSourceSynchronized(final SectionAdapterDataSource<T> sectionAdapterDataSource) {
        final Activity mainActivity = (Activity)this.context;
        if(mainActivity!=null){
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresAdapter(sectionAdapterDataSource);
                }
            });
        }
    }

    /**
     * The lock only covers posting the runnable; the field is assigned later on the UI thread,
     * right before notifyDataSetChanged.
     */
    public synchronized void refresAdapter(final SectionAdapterDataSource<T> mSectionAdapterDataSource) {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sectionAdapterDataSource = mSectionAdapterDataSource;
                    AbstractSectionAdapter.this.notifyDataSetChanged();
                }
            });
        }


    }


    @Override
    public int getItemViewType(int i) {
        // Each lookup walks the data source from its first section, so cost grows with the number
        // of items.
        return sectionAdapterDataSource.adapterViewType(i);
    }

    @Override
    public int getViewTypeCount() {
        return sectionAdapterDataSource.adapterViewTypeCount();
    }

    public int getCount() {
        return sectionAdapterDataSource.adapterCount();
    }


    public Object getItem(int position) {
        return sectionAdapterDataSource.getItemAtPosition(position);
    }

    public SectionAdapterDataSource<T> getDataSource() {
        return sectionAdapterDataSource;
    }

    /**
     * The flat position doubles as the item id.
     */
    public long getItemId(int position) {
        return position;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public Context getContext() {
        return context;
    }
}
