/*
 * Grid adapter for the images already picked, read straight from MyBimp.tempSelectBitmap, plus an
 * add tile after them. Each cell is a square one third of the screen width less 24. Thumbnails
 * load through NativeImageLoader, and each callback finds its ImageView by the image path set as
 * its tag. Calling update or loading posts a message to the handler, which refreshes the grid and
 * then resizes the GridView to fit its rows.
 */
package friendcircle.entity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.util.ScreenUtils;

import friendcircle.entity.tools.MyBimp;
import friendcircle.entity.tools.NativeImageLoader;

/**
 * 上传自定义相册页面GridView适配器
 */
@SuppressLint("HandlerLeak")
public class MyGridAdapter extends BaseAdapter {
	private Context context;
	private int selectedPosition = -1;

	private boolean shape;
	private int mwidth;// 屏幕宽度
	/**
	 * Requested thumbnail size, the same square as the cell layout params.
	 */
	private Point mPoint = new Point(0, 0);//用来封装ImageView的宽和高的对象
	private android.widget.AbsListView.LayoutParams params;//用来控制控制ImageView的宽和高的对象
	GridView gridView;

	/**
	 * A no-argument Handler is bound to the thread that creates the adapter, so message 1 runs the
	 * refresh and resize there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					notifyDataSetChanged();
					setPullLvHeight(gridView);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		};
	};

	public boolean isShape() {
		return shape;
	}

	private LayoutInflater inflater;
	public MyGridAdapter(GridView gridView, Context context) {
		this.context = context;
		mwidth = ScreenUtils.getScreenWidth();
		this.gridView = gridView;
		//定义gridview中每个item的大小
		mPoint.set((mwidth - 24) / 3, ((mwidth-24  )) / 3);
		params = new android.widget.AbsListView.LayoutParams((mwidth - 24) / 3, ((mwidth-24  )) / 3);
		inflater = LayoutInflater.from(context);
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}

	public void update() {
		loading();
	}

	/**
	 * Picked images plus one add tile, capped at 9 cells once 9 are picked.
	 */
	public int getCount() {
		if(MyBimp.tempSelectBitmap.size() == 9){
			return 9;
		}
		return (MyBimp.tempSelectBitmap.size() + 1);
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public class ViewHolder {
		public ImageView mainImage;
		public ImageView del;
		public LinearLayout addLayout;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		int count = MyBimp.tempSelectBitmap.size();
		//如果到了最后一个位置将添加图片布局
		if(position == count) {
			// Position equal to the picked count is the add tile; it is hidden when the list
			// reaches MyBimp.max.
			convertView = inflater.inflate(R.layout.item_upload_gridview_add, parent, false);
			convertView.setLayoutParams(params);
			holder.addLayout = (LinearLayout)convertView.findViewById(R.id.upload_add_layout);
			if (count == MyBimp.max) {
				convertView.setVisibility(View.GONE);
			}
			//如果没有到最后一个位置，填充已选图片列表当前位置的图片到界面上
		} else {
			convertView = inflater.inflate(R.layout.item_upload_gridview, null);
			convertView.setLayoutParams(params);
			holder.mainImage = (ImageView)convertView.findViewById(R.id.upload_main_image);
			final String imagePath = MyBimp.tempSelectBitmap.get(position).path;
			// Tagging with the path lets the asynchronous callback below find this cell later; if
			// the view is gone, findViewWithTag returns null and the bitmap is dropped.
			holder.mainImage.setTag(imagePath);
			holder.del = (ImageView)convertView.findViewById(R.id.upload_add_delbutton);
			Bitmap bitmap = null;
			//如果已编辑完,则取编辑完图片
			if(!MyBimp.tempSelectBitmap.get(position).isedit){
				bitmap = NativeImageLoader.getInstance().loadNativeImage(MyBimp.tempSelectBitmap.get(position), mPoint, new NativeImageLoader.NativeImageCallBack() {
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) gridView.findViewWithTag(imagePath);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
			}else{
				// Edited images use the bean's own bitmap instead of the loader.
				bitmap = MyBimp.tempSelectBitmap.get(position).getBitmap();
			}
			if (bitmap != null) {
				holder.mainImage.setImageBitmap(bitmap);
			}

			if(holder.del != null){
				//点击选中的图片，取消选中
				holder.del.setOnClickListener (new View.OnClickListener() {
					public void onClick(View v) {
						// Unchecks the bean before removing it so that any other holder of the
						// same object sees it as unselected.
						MyBimp.tempSelectBitmap.get(position).isChecked = false;
						MyBimp.tempSelectBitmap.remove(position);
						notifyDataSetChanged();
					}
				});
			}

		}
		return convertView;
	}


	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				// The loop exits after its first pass, so each call sends exactly one message from
				// a new thread.
				while (true) {
					  Message message = new Message();
					  message.what = 1;
					  handler.sendMessage(message);
					  break;
				}
			}
		}).start();
	}


	/**
	 * Sizes the GridView by row count: under 4 cells gives 1 row, under 7 gives 2, under 10 gives
	 * 3, each row being the cell size plus one spacing.
	 */
	@SuppressLint("NewApi")
	private void setPullLvHeight(GridView pull) {
		int temp = (mwidth-24) / 3;
		//获取GridView对应的Adapter
		MyGridAdapter der = (MyGridAdapter) pull.getAdapter();
		int count = der.getCount();
		int totalHeight = 0;
		if (count > 0) {
			View listItem = der.getView(0, null, pull);
			if (listItem != null) {
				listItem.measure(0, 0);
				if(count < 4){
					totalHeight = temp + pull.getHorizontalSpacing();
				}else if(count < 7){
					totalHeight = temp*2 + pull.getHorizontalSpacing()*2;
				}else if(count < 10){
					totalHeight = temp*3 + pull.getHorizontalSpacing()*3;
				}
				ViewGroup.LayoutParams params = pull.getLayoutParams();
			    // Adds one more spacing per cell beyond the first. For a 1080 screen, 5 cells and
			    // spacing 10: 352 * 2 + 20 = 724, plus 10 * 4 = 764.
			    params.height = totalHeight + (pull.getHorizontalSpacing()*(pull.getCount() - 1));
			    pull.setLayoutParams(params);
			}
		}
		
	}
}
