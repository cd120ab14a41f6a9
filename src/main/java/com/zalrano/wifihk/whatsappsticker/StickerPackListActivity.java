/*
 * Lists the sticker packs passed in the launching intent under "sticker_pack_list" and lets the
 * user add one. onCreate reads that list and builds the adapter and layout manager once. Each
 * onResume starts a LoadStickerPacksTask that sets every pack's status through
 * StickerPackFileUtils.queryPackStatus off the main thread, then hands the list back to the
 * adapter; onPause cancels that task. The task holds the activity only through a WeakReference, so
 * a destroyed activity is skipped rather than kept alive. On each global layout pass,
 * updateSpanCount recomputes how many preview images fit in a row.
 */
package com.zalrano.wifihk.whatsappsticker;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lornero.wifihk.R;

public class StickerPackListActivity extends WhatsappStickerBaseActivity {

    private final StickerPackAdapter.PackClickListener packClickListener = this::onPackClicked;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StickerPackAdapter adapter;
    private ArrayList<StickerPack> stickerPacks;
    private LoadStickerPacksTask loadTask;


    private void onPackClicked(final StickerPack pack) {
        // Pick the pack name that matches the selected app locale
        String name;
        switch (localeCode){
            case "zh_TW":
                name = pack.nameTc;
                break;
            case "zh_CH":
                name = pack.nameSc;
                break;
            // Any other code, including "en", falls back to the English name before the identifier
            // and name go to addStickerPack.
            default:
                name = pack.nameEn;
        }
        addStickerPack(pack.identifier, name);
    }

    /**
     * Sizes the preview row from the measured width of the image row in one visible item's view
     * holder; if no holder is bound there yet, the adapter keeps its current images-per-row
     * setting.
     */
    private void updateSpanCount() {
        final int previewSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int firstVisibleItemPosition = layoutManager.T1();
        StickerPackViewHolder viewHolder = (StickerPackViewHolder) recyclerView.Y(firstVisibleItemPosition);
        if (viewHolder != null) {
            int widthOfImageRow = viewHolder.imageRow.getMeasuredWidth();
            // At least one and at most five preview images per row
            int max = Math.min(5, Math.max(widthOfImageRow / previewSize, 1));
            adapter.setImagesPerRow(max);
        }
    }

    /**
     * The global layout listener is added last because updateSpanCount dereferences both adapter
     * and layoutManager, so both must already be assigned when it first fires.
     */
    private void initRecyclerView(List<StickerPack> stickerPackList) {
        adapter = new StickerPackAdapter(getApplicationContext(), stickerPackList, packClickListener);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.w2(RecyclerView.VERTICAL);

        androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(recyclerView.getContext(), layoutManager.j2());
        recyclerView.i(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this::updateSpanCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_list);


        if (D() != null) {
            D().w(getString(R.string.title_activity_sticker_packs_list));
            D().t(true);
        }
        recyclerView = (RecyclerView) findViewById(R.id.sticker_pack_list);

        // The task later receives this same list as an array of the same objects, so the status it
        // sets changes these StickerPack instances in place.
        stickerPacks = getIntent().getParcelableArrayListExtra("sticker_pack_list");
        initRecyclerView(stickerPacks);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so a
        // paused activity's adapter is not updated.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh task runs on every resume, so statuses are queried again each time the user
        // returns to the list.
        loadTask = new LoadStickerPacksTask(this);
        loadTask.execute(stickerPacks.toArray(new StickerPack[stickerPacks.size()]));
    }

    static class LoadStickerPacksTask extends AsyncTask<StickerPack, Void, List<StickerPack>> {
        private final WeakReference<StickerPackListActivity> stickerPackListActivityWeakReference;

        LoadStickerPacksTask(StickerPackListActivity stickerPackListActivity) {
            stickerPackListActivityWeakReference = new WeakReference<>(stickerPackListActivity);
        }

        @Override
        protected final List<StickerPack> doInBackground(StickerPack... stickerPacks) {
            StickerPackListActivity stickerPackListActivity = stickerPackListActivityWeakReference.get();
            if (stickerPackListActivity == null) {
                return Arrays.asList(stickerPacks);
            }
            for (StickerPack stickerPack : stickerPacks) {
                stickerPack.setPackStatus(StickerPackFileUtils.queryPackStatus(stickerPackListActivity, stickerPack.identifier));
            }
            return Arrays.asList(stickerPacks);
        }

        @Override
        protected void onPostExecute(List<StickerPack> stickerPackList) {
            StickerPackListActivity stickerPackListActivity = stickerPackListActivityWeakReference.get();
            if (stickerPackListActivity != null) {
                stickerPackListActivity.adapter.setStickerPackList(stickerPackList);
                stickerPackListActivity.adapter.g();
            }
        }
    }

}
