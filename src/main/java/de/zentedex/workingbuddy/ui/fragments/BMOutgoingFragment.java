/*
 * Shows the outgoing transactions of one period and a collapsible form to add or edit them. The
 * caller must set the period with setCurrentPeriod before onActivityCreated runs; that method
 * wires the listeners, fills the spinners and loads the list through setListViewItems. Tapping a
 * row loads it into the form and remembers it in currentTransaction, so the next save updates that
 * row instead of inserting a new one. resetNewOutgoing clears that edit state again. Saving and
 * deleting both reload the list from the database for CurrentPeriod.
 */
package de.zentedex.workingbuddy.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import de.zentedex.workingbuddy.R;
import de.zentedex.workingbuddy.models.Category;
import de.zentedex.workingbuddy.models.Liquidity;
import de.zentedex.workingbuddy.models.Transaction;
import de.zentedex.workingbuddy.ui.listviews.BMInOutListViewAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;

public class BMOutgoingFragment extends WBFragments {
	
	/**
	 * Rows currently bound to the list view; null when the query returned nothing.
	 */
	private List<Transaction> lstTransactions = null;
	/**
	 * Transaction picked for editing; while it is null the save button inserts a new row.
	 */
	private Transaction currentTransaction = null;
	/**
	 * Period as "MM/yyyy", or "00/0000" when the overview found no periods yet. It drives the list
	 * query, and on the first save the placeholder is replaced by the period of the saved date.
	 */
	private String CurrentPeriod;
	

	public void setCurrentPeriod(String s) {
		CurrentPeriod = s;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container there is nothing to attach to, so no view is created.
		if (container == null) {
			return null;
		}		
		// The layout's root must be a ScrollView, or this cast fails.
		return (ScrollView) inflater.inflate(R.layout.fragment_bm_outgoing, container, false);
	}
	
	/**
	 * Views are looked up through the activity because by this point the fragment's layout is
	 * attached to it.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Setzt die einzelnen Button-Funktionen
		setListener();

				
		// Spinner position p is saved as key p + 1 and mapped back with key - 1 in
		// setEditOutgoing. The order of Category.getAll therefore has to line up with the stored
		// keys.
		ArrayAdapter<String> categorysAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, Category.getAll());
		Spinner categorySP = (Spinner) getActivity().findViewById(R.id.bm_outgoing_category);
		categorySP.setAdapter(categorysAdapter);
		
		ArrayAdapter<String> liquidityAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, Liquidity.getAll());
		Spinner liquiditySP = (Spinner) getActivity().findViewById(R.id.bm_outgoing_liquidity);
		liquiditySP.setAdapter(liquidityAdapter);
		
		Spinner outgoingNeedSP = (Spinner) getActivity().findViewById(R.id.bm_outgoing_need);
		// The need spinner keeps the entries defined in its layout. Position 2 is the default and
		// is saved as key 3.
		outgoingNeedSP.setSelection(2);
		
		setListViewItems();
	}
	
	/**
	 * Queries the outgoing transactions of CurrentPeriod again and rebinds the list.
	 */
	private void setListViewItems() {
		Transaction t = new Transaction();
		lstTransactions = t.getAllOutgoing(CurrentPeriod);
		
		ListView listview = (ListView) getActivity().findViewById(R.id.bm_outgoing_listview);
		
		if(lstTransactions != null) {
			BMInOutListViewAdapter adapter = new BMInOutListViewAdapter(getActivity(),lstTransactions,R.layout.listview_bm_outgoing);
			listview.setAdapter(adapter);
			resizeListView(adapter,listview);
		} else {
			// When the query now returns null but rows are still shown, for example after deleting
			// the last one, the adapter is dropped so the stale rows disappear.
			if(listview.getChildCount() > 0) {
				listview.setAdapter(null);
			}
		}
	}
	
	/**
	 * The list sits inside a ScrollView, so its height is fixed to the sum of all row heights plus
	 * the dividers between them, and the outer view does the scrolling. Example: three rows of 50
	 * px with a 2 px divider give 150 + 2 × 2 = 154.
	 */
	private void resizeListView(BMInOutListViewAdapter adapter, ListView listview) {
		int totalHeight = 0;
	    for (int i = 0; i < adapter.getCount(); i++) {
	        View listItem = adapter.getView(i, null, listview);
	        // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }

	    ViewGroup.LayoutParams params = listview.getLayoutParams();
	    params.height = totalHeight  + (listview.getDividerHeight() * (adapter.getCount() - 1));
	    listview.setLayoutParams(params);
	}
	
	@SuppressLint("NewApi")
	private void setListener() {
		/**  Listviewitem ListListener **/
		final ListView listview = (ListView) getActivity().findViewById(R.id.bm_outgoing_listview);		
						
		// A long press asks for confirmation, then deletes by the id the adapter reports for that
		// row and reloads the list.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, final long id) {
				
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setMessage(getStringFromRessource(R.string.delete_outgoing));

				alert.setPositiveButton(getStringFromRessource(R.string.delete), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
						Transaction t = new Transaction();
						// The long id from the adapter is narrowed to int for deleteRow.
						t.deleteRow((int) id);
						setListViewItems();
				  }
				});

				alert.setNegativeButton(getStringFromRessource(R.string.abort), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {}
				});

				alert.show();
				return true;
			}		
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Relies on the adapter returning the Transaction object for each position.
				Transaction transaction = (Transaction) listview.getItemAtPosition(position);
				
				// set current sel Transaction for later edit access
				currentTransaction = transaction;
				
				// The stored keys are 1-based; setEditOutgoing converts them back to spinner
				// positions.
				setEditOutgoing(transaction.getAmount(),transaction.getDate(),transaction.getDescription(),transaction.getFK_Need(),transaction.getFK_Category(),transaction.getFK_Liquidity());
			}
		});
		


		/** Back Button - Listener **/
		Button backButton = (Button) getActivity().findViewById(R.id.btn_back_to_bm2);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the overview by replacing the container with a new
				// BMOverviewFragment, which takes its period from its static field.
				FragmentManager fm = getActivity().getSupportFragmentManager();
		        FragmentTransaction transaction = fm.beginTransaction();
		        BMOverviewFragment overview = new BMOverviewFragment();
		        transaction.replace(R.id.bm_fragment_container, overview);
              transaction.commit();
            }
		});
		
		
		/** Add Outgoing - Listener **/
		final Button addOutgoing = (Button) getActivity().findViewById(R.id.btn_add_outgoing);
		addOutgoing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinearLayout newOutgoing = (LinearLayout) getActivity().findViewById(R.id.spacer_new_outgoing);
				
				// Collapsing the form also resets it, which drops any edit in progress. Expanding
				// it keeps whatever is in the fields.
				if(newOutgoing.getVisibility() == View.VISIBLE) {
					newOutgoing.setVisibility(View.GONE);
					addOutgoing.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_new_24, 0, 0, 0);
					resetNewOutgoing();
				} else {
					newOutgoing.setVisibility(View.VISIBLE);
					addOutgoing.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_collapse_24, 0, 0, 0);
				}
			}
		});
		
		
		/** Datum simple **/
	
		DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
			// Writes the picked date as dd.MM.yyyy, the format the save handler later splits on
			// '.'. DatePicker months are 0-based, hence the increment. For example, 5 March 2014
			// arrives as (2014, 2, 5) and becomes "05.03.2014".
			public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
				monthOfYear++;
				String singleMonthFiller = "";
				if(monthOfYear < 10) {
					singleMonthFiller = "0";	
				}
				String singleDayFiller = "";
				if(dayOfMonth < 10) {
					singleDayFiller = "0";
				}
				EditText date = (EditText) getActivity().findViewById(R.id.bm_outgoing_date);
				date.setText(singleDayFiller + dayOfMonth + "." + singleMonthFiller + monthOfYear + "." + year);
			}
		};
		
		Calendar cal = Calendar.getInstance();
		
		// The dialog starts on today's date and is built only once. It is shown each time the date
		// field gains focus.
		final DatePickerDialog dp = new DatePickerDialog(getActivity(), onDateSet, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		final EditText date = (EditText) getActivity().findViewById(R.id.bm_outgoing_date);
		date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					dp.show();
				}
			}
		});
		
		
		/** Speicher Button - Listener **/
		Button save = (Button) getActivity().findViewById(R.id.bm_outgoing_save);
		
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation has already proved that the amount parses, so getAmount cannot throw
				// below.
				if(validateTextfields()) {
					Activity app = getActivity();
					// Category, liquidity and need are saved as spinner position + 1. The amount
					// is normalised by getAmount to two decimals with '.' as separator.
					Transaction t = new Transaction(
							getAmount(((EditText) app.findViewById(R.id.bm_outgoing_amount)).getText().toString()),
							((EditText) app.findViewById(R.id.bm_outgoing_date)).getText().toString(),
							((EditText) app.findViewById(R.id.bm_outgoing_description)).getText().toString(),
							((Spinner) app.findViewById(R.id.bm_outgoing_category)).getSelectedItemPosition() + 1,
							-1,
							((Spinner) app.findViewById(R.id.bm_outgoing_liquidity)).getSelectedItemPosition() + 1,
							-1,
							1,
							((Spinner) app.findViewById(R.id.bm_outgoing_need)).getSelectedItemPosition() + 1
							);
					
					// Only the insert path shows feedback; the update path below shows no toast.
					if(currentTransaction == null) {
						boolean success = t.writeToDB();
	
						if(success) {
							Toast.makeText(getActivity(), getStringFromRessource(R.string.success_on_save) , Toast.LENGTH_LONG).show();
						} else
							Toast.makeText(getActivity(), getStringFromRessource(R.string.error_on_save) , Toast.LENGTH_LONG).show();
						
						// Read current period when it is still in the "00/0000" state
						if(CurrentPeriod.equals("00/0000")) {
							// On the first save, while the period is still the placeholder, month
							// and year are taken from the date so the reloaded list shows the new
							// row. For example, "05.03.2014" gives "03/2014".
							String[] period = t.getDate().split("\\.");
							CurrentPeriod = period[1] + "/" + period[2];
						}
					} else {
						t.updateDBByID(currentTransaction.getID());
					}
					
					// Clears the edit state and the form, then reloads the list so the saved or
					// updated row appears.
					currentTransaction = null;
					addOutgoing.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_new_24, 0, 0, 0);
					resetNewOutgoing();
					setListViewItems();
				} else
					Toast.makeText(getActivity(), getStringFromRessource(R.string.common_validation_message), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Hides the form, forgets the entry being edited and restores the defaults set in
	 * onActivityCreated: need position 2, first category, first liquidity.
	 */
	private void resetNewOutgoing() {
		// The save handler clears this field too; clearing it here also covers collapsing the form
		// with the add button.
		currentTransaction = null;
		((LinearLayout) getActivity().findViewById(R.id.spacer_new_outgoing)).setVisibility(View.GONE);
		((EditText) getActivity().findViewById(R.id.bm_outgoing_amount)).setText("");
		((EditText) getActivity().findViewById(R.id.bm_outgoing_date)).setText("");
		((EditText) getActivity().findViewById(R.id.bm_outgoing_description)).setText("");
		((Spinner) getActivity().findViewById(R.id.bm_outgoing_need)).setSelection(2);
		((Spinner) getActivity().findViewById(R.id.bm_outgoing_category)).setSelection(0);
		((Spinner) getActivity().findViewById(R.id.bm_outgoing_liquidity)).setSelection(0);
	}
	
	/**
	 * Opens the form with a transaction's values. The three keys are 1-based, so key 1 selects the
	 * first spinner entry.
	 */
	private void setEditOutgoing(String amount, String date, String description, int need, int category, int liquidity) {
		((LinearLayout) getActivity().findViewById(R.id.spacer_new_outgoing)).setVisibility(View.VISIBLE);
		((Button) getActivity().findViewById(R.id.btn_add_outgoing)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_collapse_24, 0, 0, 0);
		((EditText) getActivity().findViewById(R.id.bm_outgoing_amount)).setText(amount);
		((EditText) getActivity().findViewById(R.id.bm_outgoing_date)).setText(date);
		((EditText) getActivity().findViewById(R.id.bm_outgoing_description)).setText(description);
		((Spinner) getActivity().findViewById(R.id.bm_outgoing_need)).setSelection(need - 1);
		((Spinner) getActivity().findViewById(R.id.bm_outgoing_category)).setSelection(category - 1);
		((Spinner) getActivity().findViewById(R.id.bm_outgoing_liquidity)).setSelection(liquidity - 1);
	}
	
	// Check All Fields for not blank
	private boolean validateTextfields() {
		Activity app = getActivity();
		
		String amount = ((EditText) app.findViewById(R.id.bm_outgoing_amount)).getText().toString();
		String date = ((EditText) app.findViewById(R.id.bm_outgoing_date)).getText().toString();
		String desc = ((EditText) app.findViewById(R.id.bm_outgoing_description)).getText().toString();
		
		// Checks for empty text, and that getAmount can read the amount.
		try {
			// Parsing "" throws NumberFormatException as well, so an empty or unreadable amount
			// returns false before the blank checks run.
			getAmount(amount);
		} catch (NumberFormatException e) {
			return false;
		}
		if (!amount.equals("") && !date.equals("") && !desc.equals("")) {
			return true;
		} else 
			return false;
		
	}
	
	/**
	 * Normalises an entered amount to the "#0.00" text that gets stored. The custom symbols force
	 * '.' as separator whatever the locale, so "3" gives "3.00" and ".5" gives "0.50". Text that
	 * is not a number throws NumberFormatException.
	 */
	@SuppressWarnings("deprecation")
	private String getAmount(String amountString) {
		DecimalFormatSymbols decimalSymbol = new DecimalFormatSymbols();
		decimalSymbol.setDecimalSeparator('.');
		DecimalFormat doubleFormat = new DecimalFormat("#0.00",decimalSymbol);
		// parseDouble accepts only '.' as a decimal point, so a ',' is read as one: "12,5" gives
		// "12.50".
		Double amount = Double.parseDouble(amountString.replace(',', '.'));
		return doubleFormat.format(amount);
	}

	@Override
	public String getTitle() {
		// The title is padded with three spaces on each side.
		return "   " + getStringFromRessource(R.string.budgetmanagement) + "   ";
	}
	
	
}
