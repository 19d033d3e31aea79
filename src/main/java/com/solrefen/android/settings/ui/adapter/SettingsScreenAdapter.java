/*
 * Binds one settings row to a PreferenceItem. attachView caches the row's child views once. bind
 * then hides the optional widgets, detaches old listeners and sets up the row according to the
 * preference type. The handlers it installs open dialogs or save changes. Checkbox and switch rows
 * pass their state on to bound rows whose parent key matches. sliderValue and colorResId are set
 * during bind and read later by the click handlers, so a holder's handlers always use the values
 * from its most recent bind. attachView must run before bind, setSummary, setItemEnabled or
 * updateSliderSummary, since those use the cached views without null checks.
 */
package com.solrefen.android.settings.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrefen.android.StringIds;
import com.solrefen.android.ViewIds;
import com.solrefen.android.client.FlurryTracker;
import com.solrefen.android.settings.preferences.ColorPickerDialog;
import com.solrefen.android.settings.preferences.ColorPickerListener;
import com.solrefen.android.settings.preferences.AppPreferences;
import com.solrefen.android.settings.ui.PreferenceItem;
import com.solrefen.android.settings.ui.PreferenceType;
import com.solrefen.android.ui.controls.Switch;
import com.solrefen.android.ui.dialog.ChoiceDialog;
import com.solrefen.android.ui.dialog.SliderDialog;
import com.solrefen.android.ui.dialog.VolumeDialog;

/**
 * Holds the views of one settings list row and binds a preference to them.
 */
public class SettingsScreenAdapter {

    /**
     * Source of the context, activity, density, the full settings list, the entries set and
     * notifyDataSetChanged for this row.
     */
    final SettingsListAdapter adapter;
    View divider;
    Switch toggleSwitch;
    Switch colorSwitch;
    CheckBox checkBox;
    /**
     * Default value for the slider and volume dialogs. For COLOR rows that have a color resource,
     * it holds the resolved color int stored as a float.
     */
    float sliderValue;
    /**
     * Resource id taken from pref.getResId() in bind. Zero means no resource default. SLIDER
     * handlers read it as an integer resource, and the COLOR branch reads it as a color.
     */
    int colorResId;
    /**
     * Token used to attach dialogs when the pref's own holder has none. This class only reads it
     * and resets it to null in unbind.
     */
    IBinder windowToken;

    ImageView iconView;

    TextView summaryView;

    TextView titleView;

    ViewGroup container;
    ViewGroup itemView;

    /**
     * Views are not available until attachView is called.
     */
    public SettingsScreenAdapter(final SettingsListAdapter settingsAdapter) {
        adapter = settingsAdapter;
    }

    /**
     * Looks up every child view once per row view, so bind and the listeners can reuse the cached
     * references.
     */
    void attachView(final ViewGroup view) {
        itemView = view;
        container = (ViewGroup) view.findViewById(ViewIds.itemWidgetFrame);
        iconView = (ImageView) view.findViewById(ViewIds.itemIcon);
        divider = view.findViewById(ViewIds.itemDivider);
        checkBox = (CheckBox) view.findViewById(ViewIds.itemCheckbox);
        titleView = (TextView) view.findViewById(ViewIds.itemTitle);
        summaryView = (TextView) view.findViewById(ViewIds.itemSummary);
        toggleSwitch = (Switch) view.findViewById(ViewIds.itemSwitch);
        colorSwitch = (Switch) view.findViewById(ViewIds.itemColorSwitch);
    }

    /**
     * Only SLIDER rows are refreshed. The flag passed to getSummary is true, the same value used
     * after a slider value is saved, while bind passes false.
     */
    public final void updateSliderSummary(final PreferenceItem pref) {
        if (PreferenceType.SLIDER == pref.getType()) {
            summaryView.setText(pref.getSummary(adapter.getContext(), true));
        }
    }

    /**
     * The dialog is built on the application context, which has no window token of its own, so
     * configureDialog must attach it before show is called.
     */
    protected final void showListDialog(final PreferenceItem pref) {
        final Context context = adapter.getContext().getApplicationContext();
        final ChoiceDialog dialog = new ChoiceDialog(context);

        dialog.setCancelable(true);
        dialog.setTitle(adapter.getContext().getString(pref.getTitleRes()));
        // Entries come from a string-array resource. The two indexes from the pref mark the
        // current value and the stored one.
        dialog.setItems(pref.getEntriesRes(), pref.getValueIndex(adapter.getContext()), pref
                .getStoredIndex(adapter.getContext()));
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Only the positive button saves. Every other button, including negative, just
                // dismisses.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final int index = ((ChoiceDialog)dialog).getSelectedItem();
                    // -1 means nothing is selected. This guard keeps the values lookup from
                    // indexing out of range.
                    if (index != -1) {
                        final Context context = adapter.getContext();
                        // The values array runs parallel to the entries array, so the index picked
                        // among entries selects the stored value. For example, index 2 saves
                        // values[2].
                        final String[] values = context.getResources().getStringArray(pref.getValuesRes());
                        pref.saveString(adapter.getContext(), values[index]);
                        // Only this row's summary is updated; the list is not redrawn.
                        setSummary(pref.getSummary(adapter.getContext(), true));
                    }
                }
                dialog.dismiss();
            }
        });
        configureDialog(dialog, pref);
        dialog.show();
    }

    /**
     * Turns the dialog into an attached application dialog. It borrows a window token: the token
     * of the pref's current holder if that holder has one, otherwise this holder's, which may be
     * null. FLAG_ALT_FOCUSABLE_IM flips how the window relates to the input method compared with
     * its focusability. Every caller runs this before show, so the attributes are in place when
     * the window is added.
     */
    final void configureDialog(final Dialog dialog, final PreferenceItem pref) {
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        SettingsScreenAdapter holder = pref.getViewHolder();
        params.token = (holder != null && holder.windowToken != null) ? holder.windowToken : windowToken;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public View getView() {
        return itemView;
    }

    /**
     * A null or empty summary hides the view instead of showing a blank line. Any other value
     * makes it visible again, which matters because rows are reused.
     */
    private void setSummary(String summary) {
        if (TextUtils.isEmpty(summary)) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(summary);
        }

    }

    /**
     * Ignores a null pref. It clears the stored flag and, if the pref is bound, unchecks its
     * switch. That can fire the bound row's switch listener with false, which stores false and
     * notifies the adapter. No loop follows, because the linked pref is only cleared when a switch
     * turns on.
     */
    static void clearColorSetting(PreferenceItem colorPref) {
        if (colorPref != null) {
            colorPref.setStoredBoolean(false);
            SettingsScreenAdapter holder = colorPref.getViewHolder();
            if (holder != null) {
                holder.colorSwitch.setChecked(false);
            } else {
                colorPref.setStoredBoolean(false);
            }
        }
    }

    /**
     * Order matters: visibility and listeners are reset first, then the enabled state and summary
     * are set, then the type-specific widgets. A recycled row therefore never shows or saves into
     * the previous pref's state.
     */
    public void bind(final PreferenceItem pref) {
        // Display the preference properties in views.
        container.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        toggleSwitch.setVisibility(View.GONE);
        // The old listeners are dropped before setChecked runs below. Otherwise setting the initial
        // state would save into the previously bound pref.
        checkBox.setOnCheckedChangeListener(null);
        colorSwitch.setOnCheckedChangeListener(null);
        toggleSwitch.setOnCheckedChangeListener(null);
        itemView.setOnClickListener(null);
        final PreferenceType type = pref.getType();
        final int title = pref.getTitleRes();

        titleView.setText(title);
        // The row is enabled only if the pref is available and, when it names a parent key found
        // in the settings list, that parent is enabled too. A parent key with no match leaves
        // parentEnabled true. For example, a pref that is available but whose parent is stored off
        // gets a disabled row.
        boolean isSettingEnabled = pref.isAvailable(adapter.getContext());
        if (isSettingEnabled) {
            String parent = pref.getParentKey();
            boolean parentEnabled = true;
            if (!TextUtils.isEmpty(parent)) {
                for (PreferenceItem p : adapter.settings) {
                    if (parent.equals(p.getKey())) {
                        parentEnabled = isSettingEnabled(p);
                        break;
                    }
                }
            }
            isSettingEnabled = parentEnabled;
        }
        setItemEnabled(isSettingEnabled);
        // This is the default click handler. Most type branches below replace it, and the COLOR
        // branch clears it.
        itemView.setOnClickListener(pref.getClickListener());
        // The pref's getOrder() value is passed straight to setVisibility.
        itemView.setVisibility(pref.getOrder());
        colorSwitch.setVisibility(View.GONE);
        // Checkbox rows pick the fallback summary matching the stored on or off state. Every other
        // type uses getSummary with false.
        if (PreferenceType.CHECKBOX == type) {
            setSummary(pref.getFallbackSummary(adapter.getContext(), pref.isStoredOn(adapter.getContext())));
        } else {
            setSummary(pref.getSummary(adapter.getContext(), false));
        }

        colorResId = pref.getResId();
        // The default is picked in order: a positive default float, then a positive default int,
        // else 0. For example, a default float of 0 and a default int of 3 give 3.0. When
        // colorResId is non-zero, this block leaves sliderValue as it was; the COLOR branch and
        // the slider's integer resource supply the default in that case.
        if (colorResId == 0) {
            // Default value used by the slider and volume dialogs.
            float volumeLevel = pref.getDefaultFloat();
            if (volumeLevel > 0) {
                sliderValue = volumeLevel;
            } else {
                int defValue = pref.getDefaultValue(adapter.getContext());
                if (defValue > 0) {
                    sliderValue = defValue;
                } else {
                    sliderValue = 0;
                }
            }
        }
        if (PreferenceType.CHECKBOX == type) {
            container.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            // The initial state is set before the listener below is attached, so binding does not
            // save anything.
            checkBox.setChecked(pref.isStoredOn(adapter.getContext()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // A tap on the row toggles the box, which fires the checked-change listener
                    // below.
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // The summary is taken from the button's actual checked state after
                    // applyCheckbox has run.
                    pref.applyCheckbox(adapter.activity, pref.getKey(), buttonView, isChecked);
                    setSummary(pref.getFallbackSummary(adapter.getContext(), buttonView.isChecked()));
                    // Only keys listed in adapter.entries pass their state on to dependents. After
                    // the loop, parentEnabled holds this pref's own state as judged by
                    // isSettingEnabled: row not disabled, available and stored on.
                    if (adapter.entries.contains(pref.getKey())) {
                        boolean parentEnabled = false;
                        for (PreferenceItem p : adapter.settings) {
                            if (pref.getKey().equals(p.getKey())) {
                                // Found the item triggering the selection
                                if (!TextUtils.isEmpty(p.getParentKey())) {
                                    for (PreferenceItem parent : adapter.settings) {
                                        if (p.getParentKey().equals(parent.getKey())) {
                                            // Found the parent item
                                            parentEnabled = isSettingEnabled(parent);
                                            break;
                                        }
                                    }
                                }
                                parentEnabled = isSettingEnabled(p);
                                break;
                            }
                        }
                        // Only bound dependents, those with a holder whose parent key equals this
                        // key, are updated right away. Each gets available && parentEnabled. For
                        // example, turning this box off makes every bound child unchecked. Unbound
                        // children pick up the parent's state at their next bind.
                        for (PreferenceItem other : adapter.settings) {
                            if (other.getViewHolder() != null && pref.getKey().equals(other.getParentKey())) {
                                // Update the state of the dependent settings.
                                other.setViewChecked(other.isAvailable(adapter.getContext()) && parentEnabled);
                            }
                        }
                    }
                }

            });
        } else if (PreferenceType.COLOR == type) {
            container.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            // Overwrites the slider default with the resolved color int, so sliderValue holds a
            // color for COLOR rows.
            if (colorResId != 0) {
                int colorHex = adapter.getContext().getResources().getColor(colorResId);
                sliderValue = colorHex;
            }

            // The swatch is 50 dp scaled by the adapter density. For example, a density of 2.0
            // gives 100 px on each side.
            iconView.getLayoutParams().width = (int)(50 * adapter.density);
            iconView.getLayoutParams().height = (int)(50 * adapter.density);
            colorSwitch.setVisibility(View.VISIBLE);
            // Set before its listener is attached, so showing the saved state does not store it
            // again.
            colorSwitch.setChecked(AppPreferences.isEnabled(pref.getKey()));

            colorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // The background color and background drawable prefs exclude each other.
                    // Turning one on clears the other's stored flag and unchecks its switch
                    // through clearColorSetting.
                    pref.setStoredBoolean(isChecked);
                    if (isChecked) {
                        // Clear the setting of the linked color pref
                        if ("keyboard_background_color".equals(pref.getKey())) {
                            clearColorSetting(adapter.findByKey("keyboard_background_drawable"));
                        } else if ("keyboard_background_drawable".equals(pref.getKey())) {
                            clearColorSetting(adapter.findByKey("keyboard_background_color"));
                        }
                    }
                    // The whole list is redrawn so the linked row reflects its cleared state.
                    adapter.notifyDataSetChanged();
                }
            });

            int color = pref.getStoredInt(adapter.getContext());
            iconView.setImageDrawable(new ColorDrawable(color));

            // Color rows do not react to a tap on the row; only the swatch opens the picker.
            itemView.setOnClickListener(null);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker starts from the currently stored color and is attached to a
                    // window before its listener is set.
                    final ColorPickerDialog picker = new ColorPickerDialog(adapter.activity, pref
                            .getStoredInt(adapter.getContext()));
                    configureDialog(picker, pref);

                    picker.setOnColorPickedListener(new ColorPickerListener() {
                        @Override
                        public void onColorSelected(final int color, final boolean cancel) {
                            // Cancel changes nothing. Confirm saves the color, updates the swatch
                            // and sets the flag directly; the flag is set directly because
                            // setChecked(true) fires no listener when the switch is already on.
                            // When the switch does change, its listener clears the linked pref.
                            if (!cancel) {
                                pref.saveInt(adapter.getContext(), color);
                                iconView.setImageDrawable(new ColorDrawable(color));
                                pref.setStoredBoolean(true);
                                colorSwitch.setChecked(true);
                            }
                            picker.dismiss();
                        }
                    });

                    int colorTitle = pref.getTitleRes();
                    if (colorTitle != 0) {
                        Resources res = adapter.getContext().getResources();
                        String defaultColorString = res.getString(StringIds.defaultPrefix);
                        String title = res.getString(colorTitle);
                        // The subtitle is the default-prefix string, a space and the title in
                        // lower case. For example, "Default" and "Key Color" give "Default key
                        // color".
                        picker.setSubtitle(defaultColorString + " " + title.toLowerCase());
                    }
                    // Alpha editing and a default color are offered only when pref.isVisible() is
                    // true. The resource color is formatted as eight uppercase ARGB hex digits, so
                    // 0xFF112233 becomes "#FF112233". Without a resource, the adapter's title
                    // field is used.
                    if (pref.isVisible()) {
                        picker.setAlphaEnabled();
                        if (colorResId != 0) {
                            picker.setDefaultColor(String.format("#%08X", adapter.getContext().getResources().getColor(colorResId)));
                        } else {
                            picker.setDefaultColor(adapter.title);
                        }
                    }
                    picker.show();
                }
            });
        } else if (PreferenceType.LIST == type) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    showListDialog(pref);
                }
            });
        } else if (PreferenceType.SLIDER == type) {
            // The slider dialog is built on the application context and attached through
            // configureDialog, like the list dialog.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    final Context context = adapter.getContext().getApplicationContext();
                    final SliderDialog dialog = new SliderDialog(context);
                    dialog.setCancelable(true);
                    final String title = adapter.getContext().getString(pref.getTitleRes());
                    dialog.setTitle(title);
                    dialog.setMin(pref.getMinValue(context));
                    dialog.setRightLabel(pref.getPrecision());
                    dialog.setMax(pref.getMaxValue(context));
                    dialog.setLeftLabel(pref.getStep());

                    // With no resource, the reset value is sliderValue cut to an int, so 2.7
                    // becomes 2. Otherwise the integer resource is used.
                    int defaultValue = (colorResId == 0) ? (int)sliderValue : adapter.getContext().getResources()
                            .getInteger(colorResId);
                    dialog.setResetListener(defaultValue);
                    dialog.setUnit(pref.getUnitRes());
                    dialog.setLabelsVisible(pref.isEnabled());
                    dialog.setMinText(pref.getMinSummaryRes());
                    dialog.setMaxText(pref.getMaxSummaryRes());
                    dialog.setScale(pref.getScale());
                    // The stored value is set last, after the limits, labels and scale.
                    dialog.setValue(pref.getStoredInt(adapter.getContext()));

                    dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface other, final int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Only the positive button saves the slider's int. The summary is
                                // then refreshed the same way as in updateSliderSummary.
                                final int newValue = ((SliderDialog)other).getValue();
                                pref.saveInt(adapter.getContext(), newValue);

                                setSummary(pref.getSummary(adapter.getContext(), true));
                            }
                            other.dismiss();
                        }
                    });

                    configureDialog(dialog, pref);
                    // A failure while showing is logged through FlurryTracker with the title. In
                    // that case the click ends without a dialog and nothing is saved.
                    try {
                        dialog.show();
                    } catch (Exception ex) {
                        // Report the failure instead of crashing.
                        FlurryTracker.getInstance().logErrorEvent(adapter.getContext(), "show slider dialog failed",
                                "preference=" + title, ex, "SettingsScreenAdapter");
                    }
                }
            });
        } else if (PreferenceType.VOLUME == type) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    final Context context = adapter.getContext().getApplicationContext();
                    final VolumeDialog dialog = new VolumeDialog(context);
                    dialog.setCancelable(true);
                    dialog.setTitle(adapter.getContext().getString(pref.getTitleRes()));
                    dialog.setRightLabel(pref.getPrecision());
                    dialog.setLevel(pref.getStep());
                    // The reset level comes from sliderValue as computed in bind.
                    dialog.setDefaultLevel(sliderValue);
                    dialog.setLabelsVisible(pref.isEnabled());
                    dialog.setLevel(pref.getStoredFloat());
                    dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface other, final int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                final int newValue = ((VolumeDialog)other).getValue();
                                // The dialog reports an int level, which is saved as tenths. For
                                // example, 7 is saved as 0.7f; the float divisor avoids integer
                                // division.
                                pref.saveFloat(newValue / 10.0f);

                                setSummary(pref.getSummary(adapter.getContext(), true));
                            }
                            other.dismiss();
                        }
                    });
                    configureDialog(dialog, pref);
                    dialog.show();
                }
            });
        } else if (PreferenceType.PICTURE_SELECTION == type) {
            checkBox.setVisibility(View.GONE);
            toggleSwitch.setVisibility(View.GONE);
            // The swatch area and switch appear only when the pref has an icon. The icon is sized
            // to 50 dp, like color swatches.
            if (pref.getIcon() == null) {
                container.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                colorSwitch.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                colorSwitch.setVisibility(View.VISIBLE);
                iconView.getLayoutParams().width = (int)(50 * adapter.density);
                iconView.getLayoutParams().height = (int)(50 * adapter.density);
                iconView.setImageDrawable(pref.getIcon());
            }
            // The switch state is set before the listener. The listener applies the same
            // background color and drawable exclusion as COLOR rows.
            colorSwitch.setChecked(AppPreferences.isEnabled(pref.getKey()));

            colorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    pref.setStoredBoolean(isChecked);
                    if (isChecked) {
                        // Clear the setting of the linked color pref
                        if ("keyboard_background_color".equals(pref.getKey())) {
                            clearColorSetting(adapter.findByKey("keyboard_background_drawable"));
                        } else if ("keyboard_background_drawable".equals(pref.getKey())) {
                            clearColorSetting(adapter.findByKey("keyboard_background_color"));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (PreferenceType.TEXT_ONLY == type) {
            // The widget frame is shown, but every widget inside it stays hidden.
            container.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            toggleSwitch.setVisibility(View.GONE);
            checkBox.setOnCheckedChangeListener(null);
        } else if (PreferenceType.PREFERENCE_SCREEN == type) {
            // Screen rows show only the divider inside the widget frame.
            container.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(null);
            toggleSwitch.setVisibility(View.GONE);
        } else if (PreferenceType.PREFERENCE_SWITCH == type) {
            container.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            checkBox.setOnCheckedChangeListener(null);
            toggleSwitch.setVisibility(View.VISIBLE);
            // The initial state is set before the listener. The switch carries its own on and off
            // summaries, so its listener does not call setSummary.
            toggleSwitch.setChecked(pref.isStoredOn(adapter.getContext()));
            toggleSwitch.setSummaryOff(pref.getFallbackSummary(adapter.getContext(), false));
            toggleSwitch.setSummaryOn(pref.getFallbackSummary(adapter.getContext(), true));
            // The switch is enabled by availability alone; the parent check used for the row is
            // not applied here.
            toggleSwitch.setEnabled(pref.isAvailable(adapter.getContext()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    toggleSwitch.setChecked(!toggleSwitch.isChecked());
                }
            });

            toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // The switch saves and passes its state on to bound dependents the same way as
                    // the checkbox listener.
                    pref.applyCheckbox(adapter.activity, pref.getKey(), buttonView, isChecked);
                    if (adapter.entries.contains(pref.getKey())) {
                        boolean parentEnabled = false;
                        for (PreferenceItem p : adapter.settings) {
                            if (pref.getKey().equals(p.getKey())) {
                                // Found the item triggering the selection
                                if (!TextUtils.isEmpty(p.getParentKey())) {
                                    for (PreferenceItem parent : adapter.settings) {
                                        if (p.getParentKey().equals(parent.getKey())) {
                                            // Found the parent item
                                            parentEnabled = isSettingEnabled(parent);
                                            break;
                                        }
                                    }
                                }
                                parentEnabled = isSettingEnabled(p);
                                break;
                            }
                        }
                        for (PreferenceItem other : adapter.settings) {
                            if (other.getViewHolder() != null && pref.getKey().equals(other.getParentKey())) {
                                // Update the state of the dependent settings.
                                other.setViewChecked(other.isAvailable(adapter.getContext()) && parentEnabled);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * A bound pref whose row is disabled counts as off. Otherwise the result is available &&
     * stored on, so an unbound pref is judged only by its stored state. The local holder variable
     * shadows the adapter field only inside the if block; the return statement uses the field's
     * context.
     */
    final boolean isSettingEnabled(PreferenceItem checkboxPref) {
        boolean isEnabled = false;
        if (checkboxPref.getViewHolder() != null) {
            SettingsScreenAdapter adapter = checkboxPref.getViewHolder();
            if (adapter.itemView == null ? false : !adapter.itemView.isEnabled()) {
                // This setting is switched off
                return isEnabled;
            }
        }
        return checkboxPref.isAvailable(adapter.getContext()) && checkboxPref.isStoredOn(adapter.getContext());
    }

    /**
     * Only a real change updates the views and notifies the adapter. This keeps a rebind that
     * computes the same state from triggering another notification. The switches are not touched
     * here.
     */
    public final void setItemEnabled(final boolean enabled) {
        if (enabled != itemView.isEnabled()) {
            itemView.setEnabled(enabled);
            titleView.setEnabled(enabled);
            summaryView.setEnabled(enabled);
            checkBox.setEnabled(enabled);
            divider.setEnabled(enabled);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The icon drawable is passed to recycleBitmap and then cleared, so no row keeps a recycled
     * image.
     */
    public final void unbind() {
        windowToken = null;
        // Release the icon drawable before clearing the view.
        if (iconView != null) {
            SettingsListAdapter.recycleBitmap(iconView.getDrawable());
            iconView.setImageDrawable(null);
        }
    }

    /**
     * This does nothing if attachView never found an icon view. Otherwise it releases the icon,
     * hides it and redraws the list.
     */
    public final void hide() {
        if (iconView != null) {
            SettingsListAdapter.recycleBitmap(iconView.getDrawable());
            iconView.setImageDrawable(null);

            iconView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }
}
