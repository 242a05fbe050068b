/*
 * Binds a list of currencies to rows with a checkbox and lets the user set a price alert on each
 * checked row. Checking a row while fewer than five are selected marks the model selected and
 * opens a price field, a greater/less choice and a done button. Unchecking clears the mark and
 * reports the currency name through OnPriceSelectedCallback. Done checks that the price is
 * numeric, builds a PriceAlertModel and hands it to the callback. All rows share the running count
 * and each model's selected flag. The caller supplies the starting count, and the cap of five is
 * checked against it.
 */
package com.aldedor.cryptoertalk.price_alerts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.currency_data.models.CurrencyServiceModel;
import com.aldedor.cryptoertalk.data.currency_data.models.PriceAlertModel;
import com.aldedor.cryptoertalk.utils.Utils;

import java.util.List;

public class PriceAlertAdapter extends RecyclerView.Adapter<PriceAlertAdapter.PriceAlertViewHolder> {

    /**
     * Each model's selected flag is written by the listeners below and read again on every bind.
     */
    List<CurrencyServiceModel> currencyServiceModels;
    Context context;
    /**
     * Number of currencies selected, starting from the count passed in by the caller; checking a
     * row adds one and unchecking a selected row takes one away.
     */
    int currenctSelectionCount;
    OnPriceSelectedCallback callback;


    public class PriceAlertViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView txtCurrencyName;
        public Button btnDone;
        public RadioButton radioGreater, radioLess;
        public RadioGroup radioFilters;
        public EditText editPrice;

        public PriceAlertViewHolder(View vi) {
            super(vi);
            txtCurrencyName = (TextView) vi.findViewById(R.id.adapter_price_alert_currency_name);
            checkBox = (CheckBox) vi.findViewById(R.id.adapter_price_alert_check);
            editPrice = (EditText) vi.findViewById(R.id.adapter_price_alert_edit_price);
            radioFilters = (RadioGroup) vi.findViewById(R.id.adapter_price_alert_filters);
            radioGreater = (RadioButton) vi.findViewById(R.id.adapter_price_alert_filter_greater);
            radioLess = (RadioButton) vi.findViewById(R.id.adapter_price_alert_filter_less);
            btnDone = (Button) vi.findViewById(R.id.adapter_price_alert_btn_done);
        }
    }

    /**
     * currenctSelectionCount seeds the counter, so selections the caller already counts take up
     * places under the limit of five.
     */
    public PriceAlertAdapter(List<CurrencyServiceModel> currencyServiceModels, OnPriceSelectedCallback callback, Context context, int currenctSelectionCount) {
        this.currencyServiceModels = currencyServiceModels;
        this.callback = callback;
        this.context = context;
        this.currenctSelectionCount = currenctSelectionCount;
    }

    @Override
    public PriceAlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_price_alerts, parent, false);
        PriceAlertViewHolder viewHolder = new PriceAlertViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PriceAlertViewHolder holder, final int position) {

        final CurrencyServiceModel model = currencyServiceModels.get(position);
        if (model != null) {
            holder.txtCurrencyName.setText(model.getName());
            // The old listener is removed first. Otherwise the setChecked calls below, made while
            // rebinding a recycled holder, would run the previous row's listener and change the
            // count.
            holder.checkBox.setOnCheckedChangeListener(null);
            // A recycled view may still show another row's price fields; each row starts with them
            // closed and empty, as a newly inflated view does.
            holder.editPrice.setText("");
            holder.editPrice.setVisibility(View.GONE);
            holder.radioFilters.setVisibility(View.GONE);
            holder.btnDone.setVisibility(View.GONE);
            // Only the check mark is restored from the model; the price fields open again only
            // when the user checks the box.
            if (model.isSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (holder.checkBox.isChecked()) {
                        // For example, starting from 3, two checks bring the count to 5. A third
                        // check then only shows the toast and leaves the model unselected.
                        if (currenctSelectionCount < 5) {
                            currenctSelectionCount++;
                            model.setSelected(true);
                            holder.editPrice.setVisibility(View.VISIBLE);
                            holder.radioFilters.setVisibility(View.VISIBLE);
                            holder.btnDone.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(context, "You can't select more than 5 currencies", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // Unchecking always clears the row and tells the callback by currency
                        // name. Only a row that was counted gives its place back.
                        if (model.isSelected()) {
                            currenctSelectionCount--;
                        }
                        model.setSelected(false);
                        holder.editPrice.setVisibility(View.GONE);
                        holder.radioFilters.setVisibility(View.GONE);
                        holder.btnDone.setVisibility(View.GONE);
                        callback.OnPriceUnSelected(model.getName());
                    }
                }
            });

            holder.btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input, or text that is not a number, shows a toast and builds nothing.
                    if (Utils.isNumber(holder.editPrice.getText().toString())) {
                        PriceAlertModel priceAlertModel = new PriceAlertModel();
                        priceAlertModel.setCurrency(model.getName());
                        // The operation is "greater" only when radioGreater is checked; if neither
                        // radio button is checked, it is "less".
                        if (holder.radioGreater.isChecked())
                            priceAlertModel.setOperation("greater");
                        else
                            priceAlertModel.setOperation("less");

                        // The price is parsed as a double, so input such as "1.5" keeps its
                        // decimals.
                        priceAlertModel.setPrice(Double.parseDouble(holder.editPrice.getText().toString()));

                        // After a valid entry the fields close, but the row stays checked and
                        // counted, and the model keeps its selected flag.
                        holder.editPrice.setVisibility(View.GONE);
                        holder.radioFilters.setVisibility(View.GONE);
                        holder.btnDone.setVisibility(View.GONE);

                        callback.onPriceSelected(priceAlertModel);
                    } else Toast.makeText(context, "please add price", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @Override
    public int getItemCount(){
        // One row per model; a null entry still takes a row but gets no binding.
        return currencyServiceModels.size();
    }

    /**
     * Receives each finished alert, and the name of each currency the user unchecks.
     */
    public interface OnPriceSelectedCallback {
        void onPriceSelected(PriceAlertModel priceAlertModel);
        void OnPriceUnSelected(String currencyName);
    }


}
