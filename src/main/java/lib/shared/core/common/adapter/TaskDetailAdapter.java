/*
 * Shows one row_task_detail row per TaskDetail: the day's date, the count as current over total,
 * and the percentage. All values are copied as strings, and no click handling is attached.
 */
package lib.shared.core.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alritix.app.mobile.R;

import java.util.List;

import lib.shared.core.common.model.TaskDetail;

/**
 * Rows of a posted task's progress: date, done out of the total, and the percentage.
 */
public class TaskDetailAdapter extends RecyclerView.Adapter<TaskDetailAdapter.ViewHolder> {
    private final Context context;
    private final List<TaskDetail> details;

    public TaskDetailAdapter(Context context, List<TaskDetail> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_task_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TaskDetail detail = details.get(position);
        holder.date.setText(detail.getDate());
        // Current "7" and total "10" show "7/10".
        holder.count.setText(detail.getCurrent() + "/" + detail.getTotal());
        // The percent sign goes before the value, so percent "70" shows "%70". The value is the
        // server's and is not computed from current and total.
        holder.perc.setText("%" + detail.getPercent());
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * perc is the percentage view, looked up once per row from row_task_detail.
         */
        final TextView date, count, perc;

        ViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date);
            count = view.findViewById(R.id.count);
            perc = view.findViewById(R.id.perc);
        }
    }
}
