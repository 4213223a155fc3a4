/*
 * Edits one thermostat that arrives as a ThermostatData parcel. onCreate checks the parcel and
 * builds the screen, SetValues copies its mode, fan mode, set point and temperatures into the
 * widgets, and onClick reads the widgets back into the same td object. Save returns the edited
 * parcel with RESULT_OK and finishes; any other label except Refresh returns RESULT_CANCELED and
 * finishes. Refresh reloads td and redraws without closing. The caller, thermostats, sends the
 * returned values to the server.
 */
package com.alvenor.HSDroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class thermcontrol extends Activity implements android.view.View.OnClickListener
{
	final private String tag = "thermcontrol";
	/**
	 * Shared by SetValues and onClick; Save edits this object in place and returns it as the
	 * result extra.
	 */
	private ThermostatData td;
	/**
	 * onClick reads np.value, so the heat, cool, auto and aux cases assign value and valueText
	 * directly. The off case only calls setValue, which leaves value as it was.
	 */
	NumberPicker np;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
              
        // Loads the shared Global settings once, before myLog or anything else in Global is used.
        if (!Global.globalsLoaded)
        	Global.SetGlobals(getBaseContext(), this);

        Bundle extras = getIntent().getExtras();
        // Without extras, or with an incomplete parcel below, onCreate returns before
        // setContentView. The activity then stays open with no layout and no listeners.
        if (extras == null)
        {
        	myLog.e(tag, "thermcontrol called with no extras");
        	return;
        }
        
		td = extras.getParcelable("ThermData");
		// mFavorite is set only once the thermostat's detail was read whole.
		if (td == null || td.mFavorite == null)
		{
			myLog.e(tag, "thermcontrol called with no thermdata");
			return;
		}
		
        setContentView(R.layout.thermcontrol);
        setTitleColor(Color.WHITE);

        TextView thermname = (TextView) findViewById(R.id.ThermControlName);
        thermname.setText(td.mName);
        
    	np = (NumberPicker) findViewById(R.id.ThermControlSetPt);
        // Must run after np is looked up, since every mode case writes to it.
        SetValues();
                
        Button thermsave = (Button) findViewById(R.id.ThermControlSave);
        thermsave.setOnClickListener(this);
        

        Button thermcancel = (Button) findViewById(R.id.ThermControlCancel);
        thermcancel.setOnClickListener(this);
        
        Button thermrefresh = (Button) findViewById(R.id.ThermControlRefresh);
        thermrefresh.setOnClickListener(this);    
    }
    
    /**
     * The shown set point depends on the mode: heat, off and aux use mHeatSetPt, while cool and
     * auto use mCoolSetPt. For example, mode cool with mCoolSetPt 76 checks the Cool button and
     * shows 76. An unknown mode is only logged and leaves every mode button as it was.
     */
    private void SetValues()
    {
    	RadioButton rbtn = null;

    	switch (td.mMode)
    	{
    	case ThermostatData.MODE_HEAT:
	    	np.setValue(td.mHeatSetPt);
    		rbtn = (RadioButton) findViewById(R.id.ThermModeRGHeat);
    		np.value = td.mHeatSetPt;
    		np.valueText.setText(String.format("%d", td.mHeatSetPt));
			break;
    	case ThermostatData.MODE_OFF:
	    	np.setValue(td.mHeatSetPt);
    		rbtn = (RadioButton) findViewById(R.id.ThermModeRGOff);
			break;
		case ThermostatData.MODE_COOL:
    		rbtn = (RadioButton) findViewById(R.id.ThermModeRGCool);
	    	np.setValue(td.mCoolSetPt);
    		np.value = td.mCoolSetPt;
    		np.valueText.setText(String.format("%d", td.mCoolSetPt));
			break;
    	case ThermostatData.MODE_AUTO:
    		rbtn = (RadioButton) findViewById(R.id.ThermModeRGAuto);
    		np.value = td.mCoolSetPt;
    		np.valueText.setText(String.format("%d", td.mCoolSetPt));
			break;
    	case ThermostatData.MODE_AUX:
	    	np.setValue(td.mHeatSetPt);
    		rbtn = (RadioButton) findViewById(R.id.ThermModeRGAux);
    		np.value = td.mHeatSetPt;
    		np.valueText.setText(String.format("%d", td.mHeatSetPt));
			break;
		default:
			myLog.e(tag, "Invalid mode = " + td.mMode);
			break;
    	} 

    	// Null when the mode matched no case.
    	if (rbtn != null)
    		rbtn.setChecked(true);
    	
    	// Reset so that an unknown fan mode does not re-check the mode button found above.
    	rbtn = null;
    	
    	switch (td.mFanMode)
    	{
    	case ThermostatData.FANMODE_AUTO:
    		rbtn = (RadioButton) findViewById(R.id.ThermFanModeRGAuto);
    		break;
    	case ThermostatData.FANMODE_ON:
    	// Both on variants share the single On button, and saving maps it back to FANMODE_ON.
    	case ThermostatData.FANMODE_ON2:
    		rbtn = (RadioButton) findViewById(R.id.ThermFanModeRGOn);
    		break;
    	default:
    		myLog.e(tag, "Invalid FanMode = " + td.mFanMode);
    		break;
    	}
    	
    	if (rbtn != null)
    		rbtn.setChecked(true);
    	
        TextView currenttemp = (TextView) findViewById(R.id.ThermControlTemp);
        currenttemp.setText("Current temperature: " + td.mTemp);
        TextView outsidetemp = (TextView) findViewById(R.id.ThermControlOutsideTemp);
        // Outside temperatures above -100 are shown; anything else collapses the label to zero
        // height.
        if (td.mOutsideTemp > -100)
        	outsidetemp.setText("Outside temperature: " + td.mOutsideTemp);
        else
        	outsidetemp.setMaxHeight(0);
    }
    
	/**
	 * Buttons are told apart by their displayed text, so changing a label in the layout changes
	 * which branch runs. Any label other than Save or Refresh acts as Cancel.
	 */
	@Override
	public void onClick(View v) 
	{
		Button temp = (Button) v;
		int rbutton;
		
		Intent resultint = new Intent();
				
		if (temp.getText().equals("Save"))
		{
			RadioGroup mode = (RadioGroup) findViewById(R.id.ThermModeRG);
			rbutton = mode.getCheckedRadioButtonId();
			
			// Only cool, heat and aux copy the picker into a mode-specific set point; auto and off
			// keep the stored ones. A checked id outside these cases falls back to auto and is
			// logged.
			switch (rbutton)
			{
			case R.id.ThermModeRGAuto:	
				td.mMode = ThermostatData.MODE_AUTO;	
				break;
				
			case R.id.ThermModeRGCool:
    			td.mCoolSetPt = np.value;
        		td.mMode = ThermostatData.MODE_COOL;
	    		break;
	    		
	    	case R.id.ThermModeRGHeat:
    			td.mHeatSetPt = np.value;
        		td.mMode = ThermostatData.MODE_HEAT;
	    		break;
	    		
	    	case R.id.ThermModeRGAux:
    			td.mHeatSetPt = np.value;
        		td.mMode = ThermostatData.MODE_AUX;
    			break;
    			
	    	case R.id.ThermModeRGOff:
	    		td.mMode = ThermostatData.MODE_OFF;
	    		break;
	    		
			default:
    			td.mMode = ThermostatData.MODE_AUTO;
    			myLog.e(tag, "Unknown button from ThermModeRG");
			}
			

			RadioGroup fanmode = (RadioGroup) findViewById(R.id.ThermFanModeRG);
			rbutton = fanmode.getCheckedRadioButtonId();
			
			switch (rbutton)
			{
			case R.id.ThermFanModeRGAuto:	
				td.mFanMode = ThermostatData.FANMODE_AUTO;	
				break;
	    	case R.id.ThermFanModeRGOn:
        		td.mFanMode = ThermostatData.FANMODE_ON;
	    		break;
			default:
    			td.mFanMode = ThermostatData.FANMODE_AUTO;
    			myLog.e(tag, "Unknown button from ThermFanModeRG");				
			}
    		
			// Runs for every mode, so on Save mCoolSetPt always equals the picker value, and
			// thermostats sends mCoolSetPt as SetPt. For example, heat with the picker at 70
			// stores 70 in both mHeatSetPt and mCoolSetPt.
			np = (NumberPicker) findViewById(R.id.ThermControlSetPt);
			td.mCoolSetPt = np.value;
			
			resultint.putExtra("ThermData", td);
			setResult(RESULT_OK, resultint);
		}
		else if (temp.getText().equals("Refresh"))
		{			
			// Rebuilds td from the same tab-joined name, location and address form that
			// thermostats keeps in each row's tag, then redraws. Returning here skips finish, so
			// the screen stays open.
			td.initData(this, td.mName + '\t' + td.mLocation + '\t' + td.mAddress);
			SetValues();
			return;
		}
		else
			setResult(RESULT_CANCELED, resultint);
		
		finish();		
	}
}
