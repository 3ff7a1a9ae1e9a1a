/*
 * Shows coupons in a ListView. Each raw map is wrapped in a Coupon, and its formateData map fills
 * a row inflated from left_my_coupon_detail_page with share status, amount, creation time and
 * expiry time. The index given at construction decides the row background for the whole adapter.
 * The list methods behave as in the other adapters and leave notifyDataSetChanged to the caller.
 * Rows are recycled through a ListItemView holder stored in the view tag.
 */
package com.example.xicheba.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.unit.Coupon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CouponListAdapter extends BaseAdapter
{
   private Context context;     // 运行上下文
   /**
    * setList and setListItems store the caller's list object itself, with no copy. A null list
    * gives zero rows.
    */
   private List<Map<String, Object>> mListItems;
   private LayoutInflater listContainer;       

   /**
    * When this is 1, every row's coupon_layout gets the coupon_unused drawable. Any other value
    * leaves the background from the layout.
    */
   private int        	index;    // 下标
   
   public CouponListAdapter(Context context, int index)
   {
	  this.index = index;  
      this.context = context;
      listContainer = LayoutInflater.from(context); 
      mListItems = new ArrayList<Map<String, Object>>();
   }
   
   public void setList(List<Map<String, Object>> listItems)
   {
	   mListItems = listItems;
   }

   public void addList(List<Map<String, Object>> listItems)
   {
	   if(listItems != null)
	   {
		   int length = listItems.size();		   
		   for(int i=0; i<length; i++)
		   {
			   mListItems.add(listItems.get(i));
		   }
	   }
   }
   
   public void clearList()
   {
	   if(mListItems != null)
	   {
		   mListItems.clear();
	   }
   }

   public int getCount()
   {
	  if(mListItems == null)
	  {
		  return 0;
	  }
	  else
	  {
		  return mListItems.size();
	  }
   }
   
   /**
    * Returns null and 0 for every position, so callers read data through getListItems.
    */
   public Object getItem(int position)
   {
      return null;
   }

   public long getItemId(int position)
   {
      return 0;
   }

   public List<Map<String, Object>> getListItems()
   {
	   return mListItems;
   }

   public void setListItems(List<Map<String, Object>> mListItems)
   {
	   this.mListItems = mListItems;
   }
   
   public View getView(int position, View convertView, ViewGroup parent)
   {	   
       ListItemView  listItemView = null;
       // A new row inflates the layout and caches its five views in the tag. A recycled row reads
       // them back from the tag.
       if (convertView == null)
       {
    	   listItemView = new ListItemView();    
           // 获取布局文件的视图
           convertView = listContainer.inflate(R.layout.left_my_coupon_detail_page, null);
	           
           // 获取控件对象
           listItemView.txtHasShared = (TextView)convertView.findViewById(R.id.txtHasShared);
           listItemView.txtCouponMount = (TextView)convertView.findViewById(R.id.txtCouponMount);
           listItemView.txtCouponCreateTime = (TextView)convertView.findViewById(R.id.txtCouponCreateTime);
           listItemView.txtCouponExpireTime = (TextView)convertView.findViewById(R.id.txtCouponExpireTime);
           listItemView.coupon_layout = (LinearLayout)convertView.findViewById(R.id.coupon_layout);
          
          convertView.setTag(listItemView);
     }
     else
     {
           listItemView = (ListItemView)convertView.getTag();
     }    
	
     try
     {
    	 // Any exception in this block is caught and dropped. The fields not yet set keep the
    	 // recycled row's earlier text.
    	 Coupon  coupon = new Coupon(mListItems.get(position));
      	 Map<String, Object> dataMap = coupon.formateData();
         // If sharestatu is missing, toString throws and every later field is skipped. Any value
         // other than "1" clears the label so a recycled row does not keep it.
         if((dataMap.get("sharestatu").toString()).equals("1"))
         {
            listItemView.txtHasShared.setText(MainApplication.getAppContext().getResources().getString(R.string.has_share));
         }
         else
         {
            listItemView.txtHasShared.setText("");
         }
         if(index == 1)
         {
        	 listItemView.coupon_layout.setBackgroundResource(R.drawable.coupon_unused);
         }
         // String concatenation turns a null amount into " null".
         listItemView.txtCouponMount.setText(" " + dataMap.get("amount"));
         // Only the first ten characters of each time string are shown. A shorter value throws
         // StringIndexOutOfBoundsException, which is caught below and leaves the expiry time
         // unset.
         listItemView.txtCouponCreateTime.setText(((String)dataMap.get("createtimes")).substring(0, 10));
         listItemView.txtCouponExpireTime.setText(((String)dataMap.get("expiretimes")).substring(0, 10));
     }
     catch(Exception ex)
     {

     }
    
    return convertView;
   }
	
	public final class ListItemView
	{                         
	     public TextView txtHasShared;
	     public TextView txtCouponMount;
	     public TextView txtCouponCreateTime;
	     public TextView txtCouponExpireTime;
	     public LinearLayout coupon_layout;
	}		
}
