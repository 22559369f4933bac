/*
 * Backs the shelf edit grid. books holds the shown list and selected holds the picked ones, and
 * SelectionListener hears the selected count after taps, list changes and removals. removeSelected
 * takes a snapshot of the selection and sends the ids as one bracketed list to the server. Only
 * after a success code does it change the app's shelf list, its saved copy and this adapter, then
 * post the shelf update event. Loading shows on the hosting BaseActivity while the request runs.
 */
package com.norvedex.waxs.page.bookshelfedit;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvedex.waxs.BaseActivity;
import com.norvedex.waxs.R;
import com.norvedex.waxs.XsApp;
import com.norvedex.waxs.api.BookApi;
import com.norvedex.waxs.bean.BaseBean;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.manager.EventPoster;
import com.norvedex.waxs.manager.PrefsManager;
import com.norvedex.waxs.net.ResponseSubscriber;
import com.norvedex.waxs.utils.AppUtils;
import com.norvedex.waxs.utils.ImageLoader;
import com.norvedex.waxs.utils.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The shelf books as a grid of covers to pick from; tapping a cover selects or unselects it, and
 * {@link #removeSelected()} takes the picked books off the shelf (on the server, then locally).
 */
public class BookShelfEditAdapter extends RecyclerView.Adapter<BookShelfEditAdapter.VH> {

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    private final Activity activity;
    private final List<Books.Book> books = new ArrayList<>();
    /**
     * A LinkedHashSet, so the ids sent to the server follow the order in which books were picked,
     * and a book can't be selected twice.
     */
    private final Set<Books.Book> selected = new LinkedHashSet<>();
    private SelectionListener selectionListener;

    public BookShelfEditAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * A null list empties the grid; retainAll drops selections for books no longer in it, so the
     * reported count matches what is shown.
     */
    public void setBookList(List<Books.Book> list) {
        books.clear();
        if (list != null) books.addAll(list);
        selected.retainAll(books);
        notifyDataSetChanged();
        notifySelection();
    }

    public boolean isAllSelected() {
        // An empty grid is never all selected, even though both sizes would be 0.
        return !books.isEmpty() && selected.size() == books.size();
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        selected.addAll(books);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * Removes the selected books from the shelf: the server first (book/del_shelf), then the app's
     * shelf list and its saved copy, and the shelf tab is told to reload.
     */
    public void removeSelected() {
        if (selected.isEmpty()) return;
        // Copied so that taps during the request don't change which books are removed when the
        // answer comes.
        final List<Books.Book> removing = new ArrayList<>(selected);
        StringBuilder ids = new StringBuilder("[");
        for (Books.Book book : removing) {
            // A comma goes before every id except the first: ids 12 and 34 give "[12,34]".
            if (ids.length() > 1) ids.append(',');
            ids.append(book.book_id);
        }
        ids.append(']');
        if (activity instanceof BaseActivity) ((BaseActivity) activity).showLoading();
        BookApi.getInstance().removeFromShelf(ids.toString()).subscribe(new ResponseSubscriber<BaseBean>() {
            @Override
            public void onSuccess(BaseBean bean) {
                // bean is never null here, because ResponseSubscriber sends a null response to
                // onFail. onSuccess gets every response whatever its code, so the code is checked
                // here; a refused removal shows the server's message and leaves all lists as they
                // were.
                if (!AppUtils.INSTANCE.isSuccess(bean.code)) {
                    ToastUtil.show(bean.message);
                    return;
                }
                // The app's shelf list is changed in place and then saved, so the saved copy
                // matches it.
                List<Books.Book> shelf = XsApp.getInstance().getBookList();
                shelf.removeAll(removing);
                PrefsManager.saveShelfBooks(shelf);
                books.removeAll(removing);
                selected.removeAll(removing);
                notifyDataSetChanged();
                notifySelection();
                // Posted after the local lists have changed, so the shelf tab reloads without the
                // removed books.
                EventPoster.postUpdateShuJia();
                ToastUtil.show("已移出书架");
            }

            @Override
            public void onFail(String message) {
                ToastUtil.show(message);
            }

            @Override
            public void onFinish(boolean success, BaseBean bean, Throwable throwable) {
                // onFinish follows both a completed and a failed request, so the loading view goes
                // away after every outcome.
                if (activity instanceof BaseActivity) ((BaseActivity) activity).hideLoading();
            }
        });
    }

    private void notifySelection() {
        if (selectionListener != null) selectionListener.onSelectionChanged(selected.size());
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookshelf_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        final Books.Book book = books.get(position);
        holder.name.setText(book.book_name);
        ImageLoader.loadImage(holder.cover, book.book_cover);
        // The icon is set on every bind because a recycled holder still shows the previous book's
        // icon.
        holder.check.setImageResource(selected.contains(book) ? R.drawable.cache_select : R.drawable.cache_unselect);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the book wasn't selected, so one tap toggles the book
                // in or out.
                if (!selected.remove(book)) selected.add(book);
                // The position is looked up from the book the listener holds, since the position
                // the holder was bound at may be stale after the list changed.
                notifyItemChanged(books.indexOf(book));
                notifySelection();
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        final ImageView cover;
        final ImageView check;
        final TextView name;

        VH(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.ivEditCover);
            check = itemView.findViewById(R.id.ivEditCheck);
            name = itemView.findViewById(R.id.tvEditName);
        }
    }
}
