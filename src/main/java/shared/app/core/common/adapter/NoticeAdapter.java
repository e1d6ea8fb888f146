/*
 * Binds Notice objects to row_notice rows and sets each row to open the notice's url with an
 * ACTION_VIEW intent. refresh() only calls notifyDataSetChanged. Callers that fill or change the
 * shared list must call it to redraw every row.
 */
package shared.app.core.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alritix.app.mobile.R;

import java.util.List;

import shared.app.core.common.model.Notice;

/**
 * Rows of the notices: message and date. A tap opens the notice's page.
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {
    private final Context context;
    private final List<Notice> notices;

    public NoticeAdapter(Context context, List<Notice> notices) {
        this.context = context;
        this.notices = notices;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Notice notice = notices.get(position);
        holder.message.setText(notice.getMessage());
        holder.date.setText(notice.getDate());
        // The listener captures this bind's notice, so a recycled row opens the url of the notice
        // it now shows. The url is parsed only when the row is tapped.
        holder.itemView.setOnClickListener(view ->
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getUrl()))));
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both views are looked up once per row.
         */
        final TextView message, date;

        ViewHolder(View view) {
            super(view);
            message = view.findViewById(R.id.message);
            date = view.findViewById(R.id.date);
        }
    }
}
