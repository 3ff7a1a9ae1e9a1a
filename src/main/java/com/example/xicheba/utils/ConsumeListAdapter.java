/*
 * Shows consumption records in a ListView. Each raw map in mListItems is wrapped in a Consumer,
 * and the map returned by formateData supplies four strings for a row inflated from
 * left_consumelist_item. setList, setListItems, addList and clearList change the list, but none of
 * them calls notifyDataSetChanged, so the caller must do that. Rows are recycled through a
 * ListItemView holder stored in the view tag.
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
import com.example.xicheba.unit.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConsumeListAdapter extends BaseAdapter
{
   private Context context;     // 运行上下文
   /**
    * Starts as an empty ArrayList. setList and setListItems store the caller's list object itself,
    * so later edits to that list show up here.
    */
   private List<Map<String, Object>> mListItems;
   private LayoutInflater listContainer;       

   public ConsumeListAdapter(Context context)
   {
      this.context = context;
      listContainer = LayoutInflater.from(context); 
      mListItems = new ArrayList<Map<String, Object>>();
   }
   
   public void setList(List<Map<String, Object>> listItems)
   {
	   mListItems = listItems;
   }

   /**
    * Appends each map in order. A null argument is ignored.
    */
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

   /**
    * A null list, for example after setList(null), counts as zero rows.
    */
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
    * Returns null and 0 for every position, so row data is read through getListItems instead.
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
       // A new row looks up its four TextViews once and caches them in the tag. A recycled row
       // gets them back from that tag.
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

	 // The background is set on every call because a recycled row keeps its old colour. Position 0
	 // is light blue (195, 232, 250), position 1 is grey (239, 239, 239), and so on.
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
    	 // Any exception here is caught and dropped, such as a position past the list end or a
    	 // non-String value. Fields set before the failure keep their new text, and the rest keep
    	 // what the recycled row showed before.
    	 Consumer consumer = new Consumer(mListItems.get(position));
	     Map<String, Object> dataMap = consumer.formateData();
	     listItemView.txtDate.setText((String)dataMap.get("tradetimes")); 
	     listItemView.txtMoney.setText((String)dataMap.get("tradenumber")); 
	     listItemView.txtTime.setText((String)dataMap.get("tradeamounts")); 
	     listItemView.txtAdd.setText((String)dataMap.get("accountbalances")); 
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
