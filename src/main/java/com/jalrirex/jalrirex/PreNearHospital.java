/*
 * Lets the user pick a city in two ways, both fed from InitializeBean, where the row of cities at
 * index i belongs to the province at index i. The first way uses a province spinner and a
 * dependent city spinner plus an OK button. The second uses an expandable province list whose
 * children are cities. Either way, the choice is written to the "preferen_city" preferences as
 * str_city (province name followed by city name) and str_city_child (city name alone). The spinner
 * path opens NearHospitalActivity with the city as an extra. The list path also stores
 * weather_city, then picks the next screen from the incoming "indexOrNearhosp" extra and finishes.
 */
package com.jalrirex.jalrirex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrirex.bean.InitializeBean;

/*
 * 提交所点击的省份和城市进入到下一个activity
 */
public class PreNearHospital extends Activity {

	private Spinner spi_province;
	private Spinner spi_city;
	private TextView textView;
	private Button button_ok;
    private String str_city;
	private static Context context;
	/**
	 * city1 and childArray hold the same array; both are indexed first by province position and
	 * then by city position.
	 */
	String[][] city1 = InitializeBean.city;
	String [] groupArray = InitializeBean.provice;
	String [][] childArray = InitializeBean.city;
	private Button goback;
	private ExpandableListView expandableListView_one ;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prenearhos_act);
        
        
        textView = (TextView) findViewById(R.id.textView);
        textView.setTextSize(28);
        textView.setTextColor(Color.BLACK);
        textView.setText("您的网络是有线网络，如何使用无线网络会自动定位到你所在的位置。\n请选择所在城市：");
        spi_province = (Spinner) findViewById(R.id.province);
    	spi_city = (Spinner) findViewById(R.id.city);
    	button_ok = (Button)findViewById(R.id.ok);        
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new gobackListener());
        context=this;
    	String[] provice = InitializeBean.provice;
    	// The city spinner starts with this one placeholder entry until the province listener
    	// replaces its adapter with the chosen province's cities.
    	String[] temp = {"上海"};
        //声明ArrayAdapter对象
        ArrayAdapter<String> adapter_pro = new ArrayAdapter<String>(this,R.layout.myspinner,provice);
        ArrayAdapter<String> adapter_city = new ArrayAdapter<String>(this,R.layout.myspinner,temp);
        //设置列表项的样式类别，设置可以下拉列表视图
        //弹出列表框的背景
        adapter_pro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter_pro的列表项设置到spi_province组件中
        spi_province.setAdapter(adapter_pro);
     
        adapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter_city的列表项设置到spi_city组件中
        spi_city.setAdapter(adapter_city);
        
        //为spi_city设置事件监听器
        spi_city.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
        	//条目选中
        	public void onItemSelected(AdapterView<?> av,View v,int position,long id)
        	{
    
        		 // For province position 2 and city position 1, str_city becomes city1[2][1]. It
        		 // stays null until a city selection event has fired.
        		 str_city = PreNearHospital.this.city1[spi_province.getSelectedItemPosition()][position];
        		
        	}
        	public void onNothingSelected(AdapterView<?> arg0){}
        	
        });
         
        //为spi_province设置事件监听器，因为省份影响城市的内容变化
        spi_province.setOnItemSelectedListener(selectListener_province);
        
        
        button_ok.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Concatenates the selected province item with the city with no separator, so
				// province "A" and city "B" are stored as "AB". The city alone is stored under
				// str_city_child.
				getSharedPreferences("preferen_city", Context.MODE_PRIVATE).edit().putString("str_city", spi_province.getSelectedItem() + str_city)
						.putString("str_city_child", str_city).commit();
				Intent intent = new Intent();
		    	intent.setClass(PreNearHospital.this, NearHospitalActivity.class);
		    	Bundle mBundle = new Bundle();
		    	mBundle.putString("str_city", str_city);
		    	intent.putExtras(mBundle);
		    	startActivity(intent);
		    	
			}
        	
        }
        		);
        
        expandableListView_one = (ExpandableListView) findViewById(R.id.expandableListView);
        expandableListView_one.setAdapter(new ExpandableListViewaAdapter(this));

        		
        expandableListView_one.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				SharedPreferences settings = getSharedPreferences("preferen_city", Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor=settings.edit();     
				// Uses the same province-plus-city format as the OK button, so later readers see
				// one format whichever path was used.
				editor.putString("str_city", groupArray[groupPosition]+childArray[groupPosition][childPosition]);
				editor.putString("str_city_child", childArray[groupPosition][childPosition]);
				//选择的城市名字可能为市级单位
				if(groupArray[groupPosition].equals("北京市")||groupArray[groupPosition].equals("上海市")||
						groupArray[groupPosition].equals("天津市")||groupArray[groupPosition].equals("重庆市")){
				    editor.putString("weather_city", groupArray[groupPosition]);
				}
				else
			    editor.putString("weather_city", childArray[groupPosition][childPosition]);
			    // commit runs before the next activity starts, so that activity can already read
			    // the new values.
			    editor.commit();
				// Requires the intent that started this screen to carry extras. A value of 2 leads
				// to IndexActivity and 3 to NearHospitalActivity.
				int int_param=getIntent().getExtras().getInt("indexOrNearhosp");
				Intent intent = new Intent();				
				if(int_param==2){
					
					intent.setClass(PreNearHospital.this, IndexActivity.class);
				   
				}
				else if(int_param==3){
					intent.setClass(PreNearHospital.this, NearHospitalActivity.class);
				   
				}
				startActivity(intent);
				PreNearHospital.this.finish();

				// Returning false reports the click as not consumed, after this screen has already
				// been finished.
				return false;
			}
        	
        });
    }
    
    /*
     * spi_province的事件处理器
     */
    private AdapterView.OnItemSelectedListener selectListener_province = new AdapterView.OnItemSelectedListener(){
    	
    	//条目选中
    	public void onItemSelected(AdapterView<?> parent,View view,int position,long id){
    		// Reads the province position from the spinner, then swaps in a city adapter backed by
    		// city1[pos], so the city list always matches the current province.
    		int pos = spi_province.getSelectedItemPosition();
    	    //定义一个新的ArrayAdapter，专门用于存放城市
    	    //该适配器的数据来源于字符串数组city1[]
    		
    		ArrayAdapter<String> adapter_city = new ArrayAdapter<String>(context,R.layout.myspinner,city1[pos]);
    	    //设置适配器
    		spi_city.setAdapter(adapter_city);
    	
    	}
    	   	
    	public void onNothingSelected(AdapterView<?> arg0){
    		
    	}
    	
    };
    
    /**
     * Serves groups from groupArray and children from childArray directly. Ids are plain
     * positions, which is why hasStableIds returns false.
     */
    class ExpandableListViewaAdapter extends BaseExpandableListAdapter {

    	Activity activity;
		public ExpandableListViewaAdapter(Activity a) {
			activity = a;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return childArray[groupPosition][childPosition];
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			String string = childArray[groupPosition][childPosition];
			return getGenericView(string);
			
		}

		public int getChildrenCount(int groupPosition) {
			return childArray[groupPosition].length;
		}

		public Object getGroup(int groupPosition) {
			return groupArray[groupPosition];
		}

		public int getGroupCount() {
			return groupArray.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			String text = groupArray[groupPosition];
			
			// Inflates a new row on every call instead of reusing convertView, then styles its
			// label in code.
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
		     LinearLayout groupRow = (LinearLayout)mInflater.inflate(R.layout.expandablelistview_group_row, null); 
		     TextView textView = (TextView) groupRow.findViewById(R.id.groupText);
		     textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		        textView.setTextSize(32);
		        textView.setTextColor(Color.BLACK);
		        textView.setText(text);
			
			ImageView image = (ImageView) groupRow.findViewById(R.id.groupImage);
			// Provinces with no cities show no arrow. Otherwise expand_arrow24 is shown while
			// expanded and expand_arrow23 while collapsed.
			if(getChildrenCount(groupPosition) == 0){
				image.setVisibility(View.GONE);
			}
			else{
				if(isExpanded){
					image.setImageResource(R.drawable.expand_arrow24);
				}
				else{
					image.setImageResource(R.drawable.expand_arrow23);
				}
			}
			return groupRow;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		// Child 行视图
		private TextView getGenericView(String string) {

			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams layout = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// Child rows are built in code rather than inflated. The 50-pixel left padding indents
			// each city under its province row.
			TextView textView = new TextView(activity);
			textView.setLayoutParams(layout);
			// Center the text vertically
			textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			// Set the text starting position
			textView.setPadding(50, 5, 0, 5);	
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(30);
			textView.setText(string);
			return textView;
		}
	
	}
    class gobackListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The back button closes this screen without saving any selection.
			PreNearHospital.this.finish();
		}
		
	}

}
