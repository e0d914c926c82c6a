/*
 * Lets the user list, add, edit and delete incoming transactions for one period. The container
 * passes the period through setCurrentPeriod before the fragment is shown. onActivityCreated then
 * wires the listeners, fills the category and liquidity spinners and loads the list through
 * setListViewItems, which sizes the ListView to its content. Tapping a row copies its values into
 * the entry form via setEditIncoming and remembers the row in currentTransaction, so the next save
 * updates it instead of inserting a new one. resetNewIncoming clears both the form and that edit
 * state.
 */
package de.zentedex.workingbuddy.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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

public class BMIncomingFragment extends WBFragments
{
	/**
	 * Rows currently shown, reloaded by setListViewItems after each load, delete and save; null
	 * when Transaction returns none.
	 */
	private List<Transaction> lstTransactions;
	/**
	 * Period passed to getAllIncoming; the value "00/0000" is replaced after the first successful
	 * insert by the month and year of the saved date.
	 */
	private String CurrentPeriod;
	/**
	 * Null while entering a new row; set to the tapped row while editing, which makes the save
	 * button update that row by its ID.
	 */
	private Transaction currentTransaction = null;
	
	/**
	 * Needs to be called before the fragment's activity is created, because onActivityCreated
	 * loads the list with this value.
	 */
	public void setCurrentPeriod(String period)
	{
		this.CurrentPeriod = period;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (container == null)
		{
			return null;
		}
		
		// The layout's root must be a ScrollView for this cast.
		return (ScrollView) inflater.inflate(R.layout.fragment_bm_incoming, container, false);
	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The listeners look up views through the activity, so they are set here, once the
		// fragment's layout is attached.
		setListener();
		
		ArrayAdapter<String> categorysAdapter = new ArrayAdapter<String>(getActivity(), 
				android.R.layout.simple_spinner_dropdown_item, Category.getAll());
		final Spinner category = (Spinner) getActivity().findViewById(R.id.bm_incoming_category);
		category.setAdapter(categorysAdapter);
		
		ArrayAdapter<String> liquidityAdapter = new ArrayAdapter<String>(getActivity(), 
				android.R.layout.simple_spinner_dropdown_item, Liquidity.getAll());
		final Spinner liquidity = (Spinner) getActivity().findViewById(R.id.bm_incoming_liquidity);
		liquidity.setAdapter(liquidityAdapter);
		
		Spinner need = (Spinner) getActivity().findViewById(R.id.bm_incoming_need);
		// Positions are 0-based, so position 2 is the third entry and is saved as need 3;
		// resetNewIncoming restores the same default.
		need.setSelection(2);
		
		// set the Adapter for the incomming-ListView
		setListViewItems();
		
	}
	
	private void setListViewItems()
	{
		Transaction t = new Transaction();
		
		// The list is reloaded from storage each time, so deletes and saves show up without manual
		// list updates.
		lstTransactions = t.getAllIncoming(this.CurrentPeriod);
		
		final ListView listview = (ListView) getActivity().findViewById(R.id.bm_incoming_listview);
		if (lstTransactions != null)
		{
			final BMInOutListViewAdapter adapter = 
					new BMInOutListViewAdapter(getActivity(), lstTransactions, R.layout.listview_bm_incoming);
			listview.setAdapter(adapter);
			
			resizeListView(adapter, listview);
		}
		else
		{
			// When no rows come back, the old adapter is removed so rows from an earlier load do
			// not stay visible.
			if (listview.getChildCount() > 0)
			{
				listview.setAdapter(null);
			}
		}
	}
	
	/**
	 * The ListView sits inside a ScrollView, so instead of scrolling on its own it gets a fixed
	 * height covering all rows plus the dividers between them. Example: three rows of 40 px with 1
	 * px dividers give 3*40 + 1*2 = 122 px.
	 */
	private void resizeListView(BMInOutListViewAdapter adapter, ListView listview)
	{
		int totalHeight = 0;
		
		/* 
		 * To get the real height of the listview, we must loop through all
		 * its items, measure them and add this to the listviews mesaured
		 * height.
		 */
        for (int i = 0; i < adapter.getCount(); i++) 
        {
            View listItem = adapter.getView(i, null, listview);
            // A measure spec of 0 is UNSPECIFIED in both dimensions, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = totalHeight 
                + (listview.getDividerHeight() * (adapter.getCount() - 1));
        listview.setLayoutParams(params);
	}
	
	@SuppressLint("NewApi")
	private void setListener()
	{
		final ListView listview = (ListView) getActivity().findViewById(R.id.bm_incoming_listview);
		// A long press opens a confirmation dialog, and the row is only deleted on the positive
		// button.
		listview.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> listView, View view, int position, final long itemID)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

				alert.setMessage(getStringFromRessource(R.string.delete_income));

				alert.setPositiveButton(getStringFromRessource(R.string.delete), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						Transaction t = new Transaction();
						// The item ID from the long press is used as the row to delete, then the
						// list reloads so the row disappears.
						t.deleteRow((int) itemID);
						setListViewItems();
					}
				});

				alert.setNegativeButton(getStringFromRessource(R.string.abort), new DialogInterface.OnClickListener()
				{
					// Cancel only closes the dialog.
					public void onClick(DialogInterface dialog, int whichButton) {}
				});
				
				alert.show();
				
				return true;
			}
		});
		
		listview.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) 
			{
				// The adapter is built from lstTransactions, so the item at the tapped position is
				// cast back to a Transaction.
				Transaction transaction = (Transaction) listview.getItemAtPosition(position);
				currentTransaction = transaction;
				
				// The order need, category, liquidity matches setEditIncoming's parameters, which
				// subtract 1 to turn stored IDs into spinner positions.
				setEditIncoming(transaction.getAmount(), 
					transaction.getDate(), transaction.getDescription(), transaction.getFK_Need(),
					transaction.getFK_Category(), transaction.getFK_Liquidity());
			}	
		});
		
		
		Button backButton = (Button) getActivity().findViewById(R.id.btn_back_to_bm);
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				
				// A new overview replaces this fragment in the shared container.
				BMOverviewFragment overview = new BMOverviewFragment();
				transaction.replace(R.id.bm_fragment_container, overview);
				
				transaction.commit();
			}
		});
		
		final Button addIncoming = (Button) getActivity().findViewById(R.id.btn_add_incoming);
		addIncoming.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LinearLayout newIncoming = (LinearLayout) getActivity().findViewById(R.id.spacer_new_incoming);
				// The button toggles the form; collapsing it also discards the input and any row
				// being edited through resetNewIncoming.
				if (newIncoming.getVisibility() == View.VISIBLE)
				{
					newIncoming.setVisibility(View.GONE);
					addIncoming.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_new_24, 0, 0, 0);
					
					resetNewIncoming();
				}
				else
				{
					newIncoming.setVisibility(View.VISIBLE);
					addIncoming.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_collapse_24, 0, 0, 0);
				}
			}
		});
		
		OnDateSetListener onDateSet = new OnDateSetListener()
		{
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth)
			{
				String singleMonthFiller = "";
				String singleDayFiller = "";
				// DatePicker months are 0-based. Example: day 5 and monthOfYear 2 in year Y give
				// "05.03.Y".
				int month = monthOfYear + 1;
				
				if (month < 10)
				{
					singleMonthFiller = "0";
				}
				
				if (dayOfMonth < 10)
				{
					singleDayFiller = "0";
				}
				
				EditText date = (EditText) getActivity().findViewById(R.id.bm_incoming_date);
				// The dd.MM.yyyy text is what the save handler later splits on '.' to derive a
				// period such as "03/Y".
				date.setText(singleDayFiller + dayOfMonth + "." + singleMonthFiller + month + "." + year);
			}
		};
		
		// The dialog is built once and starts at the date current when the listeners are set up.
		final Calendar cal = Calendar.getInstance();
		final DatePickerDialog dp = new DatePickerDialog(
				getActivity(), onDateSet, 
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		
		final EditText date = (EditText) getActivity().findViewById(R.id.bm_incoming_date);
		date.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// The picker opens when the field gains focus, not on later taps while it keeps
				// focus.
				if (hasFocus)
				{
					dp.show();
				}
				
			}
		});
		
		final Button save = (Button) getActivity().findViewById(R.id.bm_incoming_save);
		save.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (validateTextfields())
				{
					Activity app = getActivity();
					
					EditText amountEdit = (EditText) app.findViewById(R.id.bm_incoming_amount);
					String amount = amountEdit.getText().toString();
					
					EditText dateEdit = (EditText) app.findViewById(R.id.bm_incoming_date);
					String date = dateEdit.getText().toString();
					
					EditText descriptionEdit = (EditText) app.findViewById(R.id.bm_incoming_description);
					String description = descriptionEdit.getText().toString();
					
					Spinner categoryEdit = (Spinner) app.findViewById(R.id.bm_incoming_category);
					int category = categoryEdit.getSelectedItemPosition() + 1; // +1 = ID Correction
					
					Spinner liquidityEdit = (Spinner) app.findViewById(R.id.bm_incoming_liquidity);
					int liqidity = liquidityEdit.getSelectedItemPosition() + 1; // +1 = ID Correction
					
					Spinner needEdit = (Spinner) app.findViewById(R.id.bm_incoming_need);
					int need = needEdit.getSelectedItemPosition() + 1; // +1 = ID Correction
					
					// The amount is stored in the form getAmount produces, for example "12,5" is
					// stored as "12.50".
					final Transaction transaction = new Transaction(getAmount(amount), date, description, 
							category, -1, liqidity, -1, 0, need);
					
					// User wants to save new transaction
					if (currentTransaction == null)
					{
						// The result only chooses the toast; the form reset and list reload below
						// happen either way.
						if (transaction.writeToDB())
						{
							Toast.makeText(getActivity(), 
								getStringFromRessource(R.string.success_on_save), Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(getActivity(), 
									getStringFromRessource(R.string.error_on_save), Toast.LENGTH_LONG).show();
						}
						
						// set the current period to the persisted transaction
						if (CurrentPeriod.equals("00/0000")) // a case because of no added items
						{
							// Example: date "05.03.Y" splits into "05", "03" and "Y", giving the
							// period "03/Y".
							String[] period = transaction.getDate().split("\\.");
							CurrentPeriod = period[1] + "/" + period[2];
						}
					}
					else // user wants to persist the edited transaction	
					{
						// The edited values are written to the row with the tapped transaction's
						// ID.
						transaction.updateDBByID(currentTransaction.getID());
					}
					
					// Clearing the edit state makes the next save insert a new row.
					currentTransaction = null;
					addIncoming.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_new_24, 0, 0, 0);
					resetNewIncoming();
					
					setListViewItems();
				}
				else
				{
					Toast.makeText(getActivity(), 
							getStringFromRessource(R.string.common_validation_message), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private void resetNewIncoming()
	{
		// Cleared so a later save inserts instead of updating the row that was being edited.
		currentTransaction = null;
		((LinearLayout) getActivity().findViewById(R.id.spacer_new_incoming)).setVisibility(View.GONE);
		((EditText) getActivity().findViewById(R.id.bm_incoming_amount)).setText("");
		((EditText) getActivity().findViewById(R.id.bm_incoming_date)).setText("");
		((EditText) getActivity().findViewById(R.id.bm_incoming_description)).setText("");
		((Spinner) getActivity().findViewById(R.id.bm_incoming_need)).setSelection(2);
		((Spinner) getActivity().findViewById(R.id.bm_incoming_category)).setSelection(0);
		((Spinner) getActivity().findViewById(R.id.bm_incoming_liquidity)).setSelection(0);
	}
	
	/**
	 * need, category and liquidity are 1-based IDs turned into 0-based spinner positions; for
	 * example category ID 1 selects the first entry.
	 */
	private void setEditIncoming(String amount, String date, String description, int need, int category, int liquidity)
	{
		((LinearLayout) getActivity().findViewById(R.id.spacer_new_incoming)).setVisibility(View.VISIBLE);
		((Button) getActivity().findViewById(R.id.btn_add_incoming))
			.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_collapse_24, 0, 0, 0);
		
		((EditText) getActivity().findViewById(R.id.bm_incoming_amount)).setText(amount);
		((EditText) getActivity().findViewById(R.id.bm_incoming_date)).setText(date);
		((EditText) getActivity().findViewById(R.id.bm_incoming_description)).setText(description);
		((Spinner) getActivity().findViewById(R.id.bm_incoming_need)).setSelection(need - 1);
		((Spinner) getActivity().findViewById(R.id.bm_incoming_category)).setSelection(category - 1);
		((Spinner) getActivity().findViewById(R.id.bm_incoming_liquidity)).setSelection(liquidity - 1);
	}

	/**
	 * Called before any field is read for saving; getAmount is run here only to see whether it
	 * throws.
	 */
	private boolean validateTextfields()
	{
		Activity app = getActivity();
		
		EditText amountEdit = (EditText) app.findViewById(R.id.bm_incoming_amount);
		String amount = amountEdit.getText().toString();
		
		EditText dateEdit = (EditText) app.findViewById(R.id.bm_incoming_date);
		String date = dateEdit.getText().toString();
		
		EditText descriptionEdit = (EditText) app.findViewById(R.id.bm_incoming_description);
		String description = descriptionEdit.getText().toString();
		
		// Returns true only when amount, date and description are all non-empty and the amount is a
		// number. The spinners are not checked.
		try {
			getAmount(amount);
		} catch (NumberFormatException e) {
			return false;
		}
		return amount.equals("") || date.equals("") || description.equals("") ? false : true;
	}
	
	/**
	 * The input must be parseable by Double.parseDouble once a ',' is read as '.'. The output always
	 * has two decimals and a '.' separator, whatever the locale: "12,5" and "12.5" give "12.50",
	 * and "7" gives "7.00".
	 */
	private String getAmount(String amountString)
	{
		DecimalFormatSymbols decimalSymbol = new DecimalFormatSymbols();
		decimalSymbol.setDecimalSeparator('.');
		DecimalFormat doubleFormat = new DecimalFormat ("#0.00", decimalSymbol);
		
		// Double.parseDouble throws NumberFormatException on empty or non-numeric text, which
		// validateTextfields relies on. A grouped value like "1,234.5" becomes "1.234.5" and is
		// rejected.
		Double amount = Double.parseDouble(amountString.replace(',', '.'));
		
		return doubleFormat.format(amount);
	}

	@Override
	public String getTitle()
	{
		// Same padded title as the container, so the header stays the same while entering incomes.
		return "   " + getStringFromRessource(R.string.budgetmanagement) + "   ";
	}

}
