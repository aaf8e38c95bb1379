package com.firebase.ui.database;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FirebaseUI's FirebaseRecyclerAdapter, which no registry here serves. It shows one
 * item per child of the reference, in key order, each mapped onto a new model through its no-arg
 * constructor and a setter per key. The children are read when the adapter is built and held
 * until cleanup().
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> items = new ArrayList<>();
    private final int modelLayout;
    private final Class<VH> viewHolderClass;

    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass,
                                   DatabaseReference ref) {
        this.modelLayout = modelLayout;
        this.viewHolderClass = viewHolderClass;
        for (Object child : ref.children().values()) {
            items.add(map(modelClass, child));
        }
    }

    private static <T> T map(Class<T> modelClass, Object child) {
        try {
            T item = modelClass.getConstructor().newInstance();
            if (child instanceof JSONObject) {
                for (Method setter : modelClass.getMethods()) {
                    String name = setter.getName();
                    if (name.length() > 3 && name.startsWith("set") && setter.getParameterCount() == 1) {
                        String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                        Object value = ((JSONObject) child).opt(key);
                        if (value != null) {
                            setter.invoke(item, setter.getParameterTypes()[0] == String.class ? String.valueOf(value) : value);
                        }
                    }
                }
            }
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot map a child onto " + modelClass, e);
        }
    }

    /** Stops listening to the reference, so the adapter no longer holds its children. */
    public void cleanup() {
        items.clear();
        notifyDataSetChanged();
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(modelLayout, parent, false);
        try {
            return viewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + viewHolderClass, e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        populateViewHolder(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
