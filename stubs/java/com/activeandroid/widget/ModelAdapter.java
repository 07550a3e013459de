// Stand-in for the ActiveAndroid ORM library: an ArrayAdapter of models, item Id = model Id.
package com.activeandroid.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.activeandroid.Model;

import java.util.Collection;
import java.util.List;

public class ModelAdapter<T extends Model> extends ArrayAdapter<T> {

    public ModelAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    /** Replaces the items and notifies once. */
    public void setData(Collection<? extends T> data) {
        setNotifyOnChange(false);
        clear();
        if (data != null) {
            addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        T item = getItem(position);
        return item == null || item.getId() == null ? -1 : item.getId();
    }
}
