/*
 * Shows payment or credit records in a ListView. It uses the same row layout and holder as the
 * consumption list. Each raw map is wrapped in a Payment, and its formateData map fills four
 * TextViews. The list methods replace, extend or empty mListItems but do not call
 * notifyDataSetChanged, so the caller must. Row backgrounds alternate by position, and rows are
 * recycled through the view tag.
 */
package com.example.xicheba.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.xicheba.R;
import com.example.xicheba.unit.Payment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentListAdapter extends BaseAdapter
{
   private Context context;     // 运行上下文
   /**
    * setList and setListItems keep the caller's list object itself. A null list gives zero rows.
    */
   private List<Map<String, Object>> mListItems;
   private LayoutInflater listContainer;       

   public PaymentListAdapter(Context context)
   {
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
    * Returns null and 0 for every position, so row data comes through getListItems.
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
       // The TextViews are looked up only when a row is first inflated. After that they come from
       // the holder in the tag.
       if (convertView == null)
       {
    	   listItemView = new ListItemView();    
           // 获取list_item布局文件的视图
           convertView = listContainer.inflate(R.layout.left_consumelist_item, null);
           
           // 获取控件对象
           listItemView.txtDate = (TextView)convertView.findViewById(R.id.txtDate);
           listItemView.txtMoney = (TextView)convertView.findViewById(R.id.txtMoney);  
           listItemView.txtTime = (TextView)convertView.findViewById(R.id.txtTime);  
           listItemView.txtAdd = (TextView)convertView.findViewById(R.id.txtAdd); 
                   
          convertView.setTag(listItemView);
     }
     else
     {
           listItemView = (ListItemView)convertView.getTag();
     }    

	 // The background is reset on each call because recycled rows keep their colour. Even
	 // positions are light blue and odd positions are grey, so position 3 is grey.
	 if (position % 2 == 0)  
     {  
        convertView.setBackgroundColor(Color.rgb(195, 232, 250));  
     }
	 else
	 {  
	     convertView.setBackgroundColor(Color.rgb(239, 239, 239));  
	 }
	 
     try
     {
    	 
    	 // Any exception, such as a missing map or a non-String value, is caught and dropped.
    	 // Later fields then keep the recycled row's earlier text.
    	 Payment payment = new Payment(mListItems.get(position));
	     Map<String, Object> dataMap = payment.formateData();
	     listItemView.txtDate.setText((String)dataMap.get("credittimes")); 
	     listItemView.txtMoney.setText((String)dataMap.get("creditserial")); 
	     listItemView.txtTime.setText((String)dataMap.get("creditamount")); 
	     listItemView.txtAdd.setText((String)dataMap.get("creditbalance")); 
     }
     catch(Exception ex)
     {

     }

    return convertView;
   }
	
	public final class ListItemView
	{                         
	     public TextView txtDate;
	     public TextView txtMoney;
	     public TextView txtTime;
	     public TextView txtAdd;
	}		
}
