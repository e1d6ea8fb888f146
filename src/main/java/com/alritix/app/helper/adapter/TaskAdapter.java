/*
 * Binds Task objects to row_task rows for the open-task list, copying name, price, progress and
 * keywords into four text views on each bind. The list is kept by reference, so getItemCount
 * follows the caller's list.
 */
package com.alritix.app.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alritix.app.helper.model.Task;
import com.alritix.app.mobile.R;

import java.util.List;

/**
 * Rows of the open tasks: name, price, done so far out of the total, and the keywords.
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {
    private final Context context;
    private final List<Task> tasks;

    public TaskAdapter(Context context, List<Task> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_task, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Task task = tasks.get(position);
        holder.name.setText(task.getName());
        holder.price.setText("\u20ba " + task.getPrice());
        // Progress is tempCount and total joined by a slash, both as strings. For example,
        // tempCount "3" and total "10" show "3/10", and a missing field shows as null.
        holder.count.setText(task.getTempCount() + "/" + task.getTotal());
        holder.keywords.setText(task.getKeywords());
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The views are found once when the row is created, so binding only sets text.
         */
        final TextView name, price, count, keywords;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            price = view.findViewById(R.id.price);
            count = view.findViewById(R.id.count);
            keywords = view.findViewById(R.id.keywords);
        }
    }
}
