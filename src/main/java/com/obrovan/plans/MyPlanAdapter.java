/*
 * Shows the user's plans in a RecyclerView, one row per PlanItem, with name, billing date, amount,
 * type, region flag and two switches. Binding sets section visibility from the subscription and
 * auto-debit flags, and each switch tap opens a confirmation dialog through showConfirmDialog.
 * Confirming hands the request to a PlanHistory built with the shared plans list, the row position
 * and the tapped switch; closing the dialog flips the switch back. The shared fields are
 * overwritten as the list is used: currentPlan on each bind, autoRenewValue and dialogMessage on
 * each tap.
 */
package com.obrovan.plans;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrovan.R;
import com.obrovan.frendySupportMods.RegionIconResolver;
import com.obrovan.frendySupportMods.SwitchButton;

import java.util.ArrayList;

/**
 *-----------------------------
 * MyPlan adapter
 * It will load the History perticular
 * Package details to the Recycler view
 *-----------------------------
 */
public final class MyPlanAdapter extends RecyclerView.Adapter<MyPlanAdapter.MyPlanViewHolder> {

    /**
     * Used for strings and dialog creation, and handed to PlanHistory.
     */
    Context context;
    ArrayList<PlanItem> plans;
    /**
     * The list's own RecyclerView, passed to PlanHistory when an action is confirmed.
     */
    RecyclerView recyclerView;
    /**
     * Holds the plan of the most recently bound row, not of any fixed row.
     */
    PlanItem currentPlan;
    String autoRenewValue="";
    String action ="";
    String packId ="";
    String dialogMessage="";


    // Constructor
    public MyPlanAdapter(Context context, ArrayList<PlanItem> plans,RecyclerView recyclerView) {
        this.context = context;
        this.plans = plans;
        this.recyclerView  = recyclerView;
    }

    //onCreateViewHolder for Recyclerview
    @Override
    public final MyPlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myplan_cell, parent, false);
        return new MyPlanViewHolder(view);
    }

    @Override
    // getItemCount method to return the count of all the data items in a adapter
    public final int getItemCount() {

        return plans.size();
    }

    @Override
    // onBindViewHolder method to bind the data for the creating view holder at the corresponding adapter position
     public final void onBindViewHolder(final MyPlanViewHolder holder, final int position) {

        currentPlan = plans.get(position);
        holder.nameText.setText(currentPlan.name);
        // Only the text before the first space is shown; e.g. "A B" shows "A", a value with no
        // spaces is shown whole, and an empty string still gives one empty element, so date[0]
        // exists.
        String[] date = currentPlan.expiryDate.split(" ");
        holder.expiryText.setText( context.getString(R.string.next_billing_date)+": "+date[0]);
        holder.amountText.setText(currentPlan.amount+" "+context.getString((R.string.credits_min)));
        holder.typeText.setText((currentPlan.type));
        packId = (currentPlan.flexiSpecialPackId);

        // Rows alternate between white and light grey by position parity.
        if(position%2==0) {
            holder.cellLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        else
        {
            holder.cellLayout.setBackgroundColor(Color.parseColor("#fafafa"));
        }
        /**
         *-------------------------------------
         * Flag value to show the subscribed packs
         * 1- Subscribed
         * 0- Not subscribed
         *-------------------------------------
         */
        if(currentPlan.subscriptionStatus.equals("1"))
        {
            // Subscribed plans show the edit, subscription and active sections, with the subscribe
            // switch on.
            holder.editLayout.setVisibility(View.VISIBLE);
            holder.subscribeSwitch.setChecked(true);
            holder.subscriptionLayout.setVisibility(View.VISIBLE);
            holder.activeLayout.setVisibility(View.VISIBLE);
            holder.activeText.setText(context.getString(R.string.active));
        }
        else
        {
            // Unsubscribed plans hide those sections and replace the billing text set above with
            // the expired label on a highlighted background.
            holder.editLayout.setVisibility(View.GONE);
            holder.subscribeSwitch.setChecked(false);
            holder.subscriptionLayout.setVisibility(View.GONE);
            holder.activeLayout.setVisibility(View.GONE);
            holder.expiryText.setTextColor(Color.parseColor("#ffffff"));
            holder.expiryText.setText(context.getString(R.string.expired));
            holder.expiryText.setBackgroundResource(R.drawable.background_myplan_subscription);
        }
        /**
         *------------------------------------
         *Flag value for checking the auto renew status
         * 1- Enabled
         * 0 - Not enabled
         *-------------------------------------
         */
         if(currentPlan.autoDebit.equals("1"))
            holder.renewSwitch.setChecked(true);
        else
            holder.renewSwitch.setChecked(false);
        // Deal plans never show the edit section, even when subscribed, because this check runs
        // after the subscription check.
        if(currentPlan.type.equals("Deal"))
            holder.editLayout.setVisibility(View.GONE);
        //To enable and disable the auto renew of the subscribed package.
        holder.renewSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The switch has already toggled when the click arrives, so checked means the user
                // is turning auto renew on ("1") and unchecked means off ("0").
                if(holder.renewSwitch.isChecked()) {
                    autoRenewValue = "1";
                    dialogMessage="Do you want to automatically renew the package?";
                    // currentPlan.flexiSpecialPackId is read when the click happens, so it is the
                    // last bound plan, not necessarily this row.
                    showConfirmDialog(autoRenewValue,dialogMessage,"Debit",currentPlan.flexiSpecialPackId,position,holder.renewSwitch);
                }
                else
                {
                    autoRenewValue = "0";
                    dialogMessage="Do you want to disable autorenew for this package?";
                    showConfirmDialog(autoRenewValue,dialogMessage,"Debit",currentPlan.flexiSpecialPackId,position,holder.renewSwitch);
                }
            }
        });

        //To unsubscribe the active pack.
        holder.subscribeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Only turning the switch off asks for confirmation; turning it on does nothing
                // here.
                if(!holder.subscribeSwitch.isChecked())
                {
                    dialogMessage="Do you want to unsubscribe package?";
                    // Unlike the renew handler, this reads the pack id from plans at this row's
                    // bound position.
                    showConfirmDialog("",dialogMessage,"Unsubscribe",plans.get(position).flexiSpecialPackId,position,holder.subscribeSwitch);
                    }
            }
        });

        /**
         *---------------------------------------------------------
         * FlagContainer icon for the specific plan with respect to the country.
         *----------------------------------------------------------
         */
        final String regionName = currentPlan.region;
        // RegionIconResolver maps the region name to a drawable.
        holder.flagIcon.setImageResource(RegionIconResolver.getRegionIcon(regionName));

    }

    /**
     *-----------------------------------------------------
     * Dialog to show the auto debit details for the particular pack
     * @param autoRenewValue
     *           auto debit (Enabled/Disabled)
     * @param message
     *           message to show in the dialog
     * @param action
     *           action to perform (Debit/Unsubscribe)
     * @param value
     *           pack id of the plan
     * @param position
     *           current position of item
     * @param toggle
     *           switch button to disable or enable
     *-----------------------------------------------------
     */
    public final void showConfirmDialog(String autoRenewValue,String message, final String action,final String value,final int position,final SwitchButton toggle) {

        final  Dialog deleteDialog;
        deleteDialog = new Dialog(context);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show.
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deleteDialog.setContentView(R.layout.frendy_common_dialog_with_close);
        // The dialog cannot be dismissed with back or an outside touch, so the user has to pick
        // confirm or close, and both paths handle the switch.
        deleteDialog.setCancelable(false);
        TextView dialogHeader = deleteDialog.findViewById(R.id.txtHeading);
        // Inside this method, this local TextView hides the String field of the same name.
        TextView dialogMessage = deleteDialog.findViewById(R.id.txtMessage);
        Button yesBtn = deleteDialog.findViewById(R.id.btnOk);
        ImageView closebtn = deleteDialog.findViewById(R.id.closeTxt);

        dialogHeader.setText(context.getString(R.string.myplan));

        dialogMessage.setText(message);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                //If action Debit is called
                if(action.equals("Debit"))
                {
                    // For Debit, PlanHistory gets the renew value and an empty pack id, along with
                    // the list, the row position and the switch.
                    PlanHistory history =   new PlanHistory(context,autoRenewValue,"",plans,position,toggle);
                    history.loadHistoryDetails(recyclerView);
                }
                // Else if action unsubscribe is called
                else if(action.equals("Unsubscribe"))
                {
                    // For Unsubscribe the roles swap: an empty renew value and the pack id.
                    PlanHistory history =   new PlanHistory(context,"",value,plans,position,toggle);
                    history.unsubscribePack(recyclerView);

                }
                // The dialog closes after the PlanHistory call returns.
                deleteDialog.dismiss();

            }
        });

        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                deleteDialog.dismiss();
                // Closing undoes the user's tap by flipping the switch back, since the tap had
                // already toggled it; e.g. a renew switch just turned on goes back off.
                if(toggle.isChecked()) {

                    toggle.setChecked(false);
                }
                else
                {

                    toggle.setChecked(true);
                }
            }
        });
        deleteDialog.show();


    }


    /**
     * -------------------------------------
     * MyPlan view holder
     * Reference id's for the ui components
     * -------------------------------------
     */

    public final class MyPlanViewHolder extends RecyclerView.ViewHolder  {

        public TextView nameText;
        public TextView expiryText;
        public TextView amountText;
        public TextView typeText;
        public ImageView flagIcon;
        TextView activeText;
        public LinearLayout cellLayout ;
        /**
         * Custom switch type whose checked state drives the renew and unsubscribe confirmations.
         */
        SwitchButton renewSwitch;
        SwitchButton subscribeSwitch ;
        public RelativeLayout subscriptionLayout,editLayout,activeLayout;

        /**
         * Looks up the row's text, layout, flag and switch views once per created holder.
         */
        public MyPlanViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.txtName);
            expiryText = (TextView) view.findViewById(R.id.txtExpiry);
            amountText = (TextView) view.findViewById(R.id.txtAmount);
            typeText = (TextView) view.findViewById(R.id.txtType);
            activeText = (TextView) view.findViewById(R.id.txtActive);
            cellLayout = (LinearLayout) view.findViewById(R.id.layout_cell);
            renewSwitch = view.findViewById(R.id.switchBtnRenew);
            subscribeSwitch = view.findViewById(R.id.switchBtnSubscribe);
            subscriptionLayout = view.findViewById(R.id.layForSubscription);
            editLayout = view.findViewById(R.id.relLayForEdit);
            activeLayout = view.findViewById(R.id.layForActive);
            flagIcon = view.findViewById(R.id.imgflag);

        }
    }
    }
