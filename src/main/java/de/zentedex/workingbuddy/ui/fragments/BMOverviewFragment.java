/*
 * Shows budget totals for one month. It collects the distinct "MM/yyyy" periods from all
 * transaction dates into a spinner, and selecting one sums that period's incoming and outgoing
 * amounts into a two-row list plus a coloured balance. Tapping the first row opens the incoming
 * screen and the second opens the outgoing screen, each handed CURRENT_PERIOD. The period is
 * static, so it outlives the fragment being replaced: when a new overview is created on the way
 * back, setPeriods selects the stored period again.
 */
package de.zentedex.workingbuddy.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.zentedex.workingbuddy.R;
import de.zentedex.workingbuddy.models.Transaction;
import de.zentedex.workingbuddy.ui.listviews.BMOverviewListviewAdapter;
import de.zentedex.workingbuddy.ui.utilities.In_Out;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BMOverviewFragment extends WBFragments {

	private ListView AmountListView;
	/**
	 * Used only as a query helper for the transaction lists.
	 */
	private Transaction Transaction;
	private DecimalFormat sumFormatter;
	private Spinner spPeriod;
	/**
	 * Shared by all instances; "00/0000" marks that no period exists yet.
	 */
	private static String CURRENT_PERIOD;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}		
		return (LinearLayout) inflater.inflate(R.layout.fragment_bm_overview, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		AmountListView = (ListView) getActivity().findViewById(R.id.bm_menu_list);
		spPeriod = (Spinner) getActivity().findViewById(R.id.bm_periods_in_out);
		Transaction = new Transaction();	
		
		setPeriods();
		
		// if no periods given - start of app
		if( spPeriod.getChildCount() == 0) { 
			// With no periods in the spinner, fall back to the placeholder and show the totals
			// directly, since an empty spinner has no selection to report.
			CURRENT_PERIOD = "00/0000";		
			setAmounts();
		}
		
		AmountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> arg0, View arg1, int selectedItem, long arg3) {
		    	FragmentManager fm = getActivity().getSupportFragmentManager();
		        FragmentTransaction transaction = fm.beginTransaction();
		        
		        // Row order follows setAmounts: position 0 is income and position 1 is outgoing.
		        // Any other position commits an empty transaction.
		        switch(selectedItem) {
		        	case 0:
		        		BMIncomingFragment incoming = new BMIncomingFragment();
		        		incoming.setCurrentPeriod(CURRENT_PERIOD);
		        		transaction.replace(R.id.bm_fragment_container, incoming);		        		
		        	break;
		        	
		        	case 1:
		        		BMOutgoingFragment outgoing = new BMOutgoingFragment();
		        		outgoing.setCurrentPeriod(CURRENT_PERIOD);
		        		transaction.replace(R.id.bm_fragment_container, outgoing);		        		
		        	break;
		        }
		        transaction.commit();
		    }
		});
	}
	
	private void setPeriods() {
		List<Transaction> lstTransaction = Transaction.getAll();
		List<String> periods = new ArrayList<String>();
		
		if(lstTransaction != null) {
			for(Transaction t : lstTransaction) {
				// Periods keep the order of getAll and appear only once each. For example,
				// "05.03.2014" and "17.03.2014" both give "03/2014".
				String period = getTransactionPeriods(t.getDate());
	
				if(!periods.contains(period)) 
					periods.add(period);
			}
	
			ArrayAdapter<String> periodsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, periods);
			spPeriod.setAdapter(periodsAdapter);
			setOnPeriodChangedListener(spPeriod);
	
			// check if current period is in db
			for(int i = 0; i < periodsAdapter.getCount(); i++) {
				String period = periodsAdapter.getItem(i).toString();
				if(period.equals(CURRENT_PERIOD))
					spPeriod.setSelection(i);
			}
		}
	}
	
	private void setOnPeriodChangedListener(Spinner spPeriod) {
		spPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> spinner, View arg1, int arg2, long arg3) {
		    	// Each selection updates the shared period and recomputes the totals.
		    	CURRENT_PERIOD = spinner.getSelectedItem().toString();
		    	setAmounts();
		    }
	
		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) { }
		});
	}
	
	private void setAmounts() {
		/* Allows to view Income & Expenses from given Period */
		List<Transaction> lstIncoming = Transaction.getAllIncoming(CURRENT_PERIOD);
		List<Transaction> lstOutgoing = Transaction.getAllOutgoing(CURRENT_PERIOD);
		
		Double sumOutgoing = 0.0;
		// A null query result counts as a sum of zero.
		if(lstOutgoing != null) {
			for(Transaction t : lstOutgoing) {
				sumOutgoing += t.getAmountDouble();
			}
		}
		
		Double sumIncoming = 0.0;
		if(lstIncoming != null) {
			for(Transaction t : lstIncoming) {
				sumIncoming += t.getAmountDouble();
			}
		}
		
		sumFormatter = new DecimalFormat("#0.00");
		
		/* Liste der vorhandenen Menüpunkte */ 
		ArrayList<In_Out> lstIn_Out = new ArrayList<In_Out>();
		
		In_Out in = new In_Out( getStringFromRessource(R.string.income), sumFormatter.format(sumIncoming));
		In_Out out = new In_Out(getStringFromRessource(R.string.outgoing), sumFormatter.format(sumOutgoing));
		lstIn_Out.add(in);
		lstIn_Out.add(out);
		
		BMOverviewListviewAdapter adapter = new BMOverviewListviewAdapter(getActivity(), lstIn_Out, R.layout.listview_bm_overview);
		AmountListView.setAdapter(adapter);
		
		sumFormatter = new DecimalFormat("#0.00");
		// Example: income 1200.00 and outgoing 350.50 give 849.50, shown in green. A balance of
		// exactly zero is shown in red. This formatter uses the default locale's decimal
		// separator.
		Double sum = sumIncoming - sumOutgoing;
		TextView txtsum = (TextView) getActivity().findViewById(R.id.bm_overview_sum);
		txtsum.setText(getStringFromRessource(R.string.sum) + ": " + sumFormatter.format(sum) + " €");
		
		if(sum > 0) {
			txtsum.setTextColor(getActivity().getResources().getColor(R.color.green));
		} else {
			txtsum.setTextColor(getActivity().getResources().getColor(R.color.red));
		}
	}

	private String getTransactionPeriods(String date) {
		// Expects dd.MM.yyyy as written by the date picker and returns "MM/yyyy", the same form
		// the outgoing screen derives on its first save.
		String[] splitdate = date.split("\\.");
		return splitdate[1] + "/" + splitdate[2];
	}

	@Override
	public String getTitle() {
		return "   " + getStringFromRessource(R.string.budgetmanagement) + "   ";
	}
	
	/**
	 * Returns the shared static period.
	 */
	public String getCurrentPeriod() {
		return CURRENT_PERIOD;
	}
}
