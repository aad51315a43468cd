package braneNex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import common.ui.image.util.ImageLoader;
import com.tencent.qqpim.discovery.AdDisplayModel;

import java.util.ArrayList;
import java.util.List;

public abstract class AdBannerView extends RelativeLayout {
  protected final static int TEMPLATE_ID = 307;
  private final static int MSG_SHOW_ITEM = 1;
  private final static int MSG_ROTATE = 2;
  private int currentIndex = 0;
  private List<BannerItem> items;
  private int intervalSeconds;

  public AdBannerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public AdBannerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AdBannerView(Context context) {
    super(context, null);
  }

  /**
   * Created without a Looper, so it binds to the thread that builds the view. Image callbacks go
   * through it, so onBannerDataLoaded runs on that thread.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_SHOW_ITEM:
          onBannerDataLoaded(items.get(currentIndex));
          // Schedule the next item only when rotation is enabled and there is more than one item
          if (intervalSeconds > 0 && items.size() > 1){
            // Seconds to milliseconds, e.g. 5 gives a 5000 ms delay. Zero or less turns rotation
            // off.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_ROTATE), intervalSeconds * 1000);
          }
          break;

        case MSG_ROTATE:
          currentIndex ++;
          // Wraps to the first item after the last one, so rotation loops forever.
          if (currentIndex > items.size() - 1){
            currentIndex = 0;
          }
          showCurrentItem();
          break;
        
      }
    }
  };

  private void loadItemImage(final BannerItem item) {

    AdDisplayModel adModel = item.model;
    ImageLoader.load(
        adModel.templateType == TEMPLATE_ID ? adModel.imageUrl1 : adModel.imageUrl2,
        new ImageLoader.ImageLoadCallback() {

          @Override
          public void onLoaded(Bitmap bitmap) {
            item.bitmap = bitmap;
            // An item dropped by destory or a newer setAdList while it loaded is not shown.
            if (items.contains(item)) {
              handler.sendEmptyMessage(MSG_SHOW_ITEM);
            }
          }
        });
  }

  
  private void showCurrentItem(){    
    BannerItem item = items.get(currentIndex);
    // A bitmap stays on its item once loaded, so later rotations show it without loading it again.
    if (item.bitmap == null){
      loadItemImage(item);
    }
    else{
      handler.sendEmptyMessage(MSG_SHOW_ITEM);
    }
  }
  
  protected abstract void onBannerDataLoaded(BannerItem item);
  
  
  public class BannerItem{
    private BannerItem(AdDisplayModel model) {
      this.model = model;
    }
    public AdDisplayModel model;
    public Bitmap bitmap;
  }
  
  /**
   * The list must not be empty, since the first item is read at once.
   */
  protected void setAdList(List<AdDisplayModel> data,int intervalSeconds){
    items = new ArrayList<AdBannerView.BannerItem>();
    for (AdDisplayModel dm : data) {
      items.add(new BannerItem(dm));
    }
    this.intervalSeconds = intervalSeconds;
    currentIndex = 0;
    // Drops the earlier list's pending show and rotate messages.
    handler.removeCallbacksAndMessages(null);
    showCurrentItem();
  }

  public void destory(){
    // Drops every pending show and rotate message.
    handler.removeCallbacksAndMessages(null);
    items.clear();
  }
  
}
