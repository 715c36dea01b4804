package com.calnotro.chat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.calnotro.R;
import com.calnotro.helpers.Analytics;
import com.calnotro.helpers.Application;
import com.calnotro.helpers.Utils;
import com.calnotro.models.User;
import com.calnotro.server.Request;
import com.calnotro.server.Response;
import com.calnotro.server.Server;

import java.util.Calendar;

public class ProfileActivity  extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // El selector de fecha es un fragmento anónimo que no se puede recrear: no restaurar fragmentos
        super.onCreate(null);
        Application.resume();
        setContentView(R.layout.profile);

        final LinearLayout profileView = (LinearLayout) findViewById(R.id.profile);
        final RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loading);


        // Obtener datos del perfil de usuario
        new Request<User>(this)
        {
            @Override
            public Response<User> create(Context context)
            {
                return Server.get(context).usersProfile(Application.getDevice(context), Application.getTrend(context));
            }

            @Override
            public void success(Context context, final User user)
            {
                //Referenciar elemento de edicion para nombre
                final EditText nameView = (EditText) findViewById(R.id.name);
                nameView.setText(user.name);
                nameView.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }
                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        user.name = s.toString();
                    }
                });

                // Mostrar fecha de cumpleaños y permitir ajustar
                final TextView birthdateView = (TextView) findViewById(R.id.birthdate);
                if(user.birthdate != null)
                    birthdateView.setText(android.text.format.DateFormat.format(getString(R.string.birthdate_format), user.birthdate * 1000));

                // Abrir el selector de fecha de nacimiento
                birthdateView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        DialogFragment newFragment = new DialogFragment()
                        {
                            @Override
                            public Dialog onCreateDialog(Bundle savedInstanceState)
                            {
                                final Calendar now = Calendar.getInstance();
                                final int year = now.get(Calendar.YEAR);
                                final int month = now.get(Calendar.MONTH);
                                final int day = now.get(Calendar.DAY_OF_MONTH);

                                // Limitar la fecha a los últimos 100 años
                                Calendar minBirthdate = Calendar.getInstance();
                                minBirthdate.set(year - 100, month, day);
                                Calendar maxBirthdate = Calendar.getInstance();
                                maxBirthdate.set(year, month, day);

                                final DatePickerDialog picker = new DatePickerDialog(ProfileActivity.this, null, year, month, day);
                                picker.setTitle(R.string.birthdate);

                                final DatePicker datePicker = picker.getDatePicker();
                                datePicker.setCalendarViewShown(false);
                                datePicker.setMinDate(minBirthdate.getTimeInMillis());
                                datePicker.setMaxDate(maxBirthdate.getTimeInMillis());

                                //Para los botones
                                picker.setButton(DialogInterface.BUTTON_POSITIVE, "Done", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                                        birthdateView.setText(DateFormat.format(getString(R.string.birthdate_format), calendar));

                                        user.birthdate = calendar.getTimeInMillis() / 1000;
                                    }
                                });
                                picker.setButton(DialogInterface.BUTTON_NEGATIVE, "Clear", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        user.birthdate = null;
                                        birthdateView.setText("");
                                    }
                                });


                                if(user.birthdate != null)
                                {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(user.birthdate * 1000L);
                                    picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                }

                                return picker;
                            }
                        };
                        newFragment.show(getFragmentManager(), "datePicker");
                    }
                });

                //Para los elementos del genero masculino y femenino
                final ImageButton maleView = (ImageButton) findViewById(R.id.male);
                final ImageButton femaleView = (ImageButton) findViewById(R.id.female);

                final Runnable highlightGenre = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(user.genre != null)
                        {
                            if(user.genre.equals("male"))
                            {
                                maleView.setBackgroundResource(R.color.genre);
                                femaleView.setBackgroundResource(android.R.color.transparent);
                            }
                            else if(user.genre.equals("female"))
                            {
                                femaleView.setBackgroundResource(R.color.genre);
                                maleView.setBackgroundResource(android.R.color.transparent);
                            }
                        }
                        else
                        {
                            maleView.setBackgroundResource(android.R.color.transparent);
                            femaleView.setBackgroundResource(android.R.color.transparent);
                        }
                    }
                };

                //para seleccionar el sexo
                highlightGenre.run();
                maleView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(user.genre != null && user.genre.equals("male"))
                            user.genre = null; // Deseleccionar
                        else
                            user.genre = "male";// Seleccionar
                        highlightGenre.run();
                    }
                });

                femaleView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(user.genre != null && user.genre.equals("female"))
                            user.genre = null;// Deseleccionar
                        else
                            user.genre = "female";// Seleccionar
                        highlightGenre.run();
                    }
                });

                // Mostrar estado de notificaciones
                final Switch notifyView = (Switch) findViewById(R.id.notify);
                notifyView.setChecked(user.notify);
                notifyView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        user.notify = isChecked;
                    }
                });

                // Referenciar y habilitar boton de guardar y actualizar datos de usuario
                final Button saveView = (Button) findViewById(R.id.save);
                saveView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Mostrar elemento cargando
                        loadingView.setVisibility(View.VISIBLE);
                        profileView.setVisibility(View.GONE);

                        Analytics.trackEvent(ProfileActivity.this, "profile", "updated", true);

                        // Actualizar datos del perfil de usuario
                        new Request<Void>(context)
                        {
                            @Override
                            public Response<Void> create(Context context)
                            {
                                return Server.get(context).usersUpdate(Application.getDevice(context), Application.getTrend(context), user.name, user.birthdate, user.genre, user.notify);
                            }

                            @Override
                            public void success(Context context, Void data)
                            {
                                Utils.announce(ProfileActivity.this, R.string.profile_updated);
                            }

                            @Override
                            public void error(Context context, final String message)
                            {
                                Utils.announce(ProfileActivity.this, R.string.profile_error);
                            }

                            @Override
                            public void complete(Context context, Response<Void> data)
                            {
                                // Ocultar elemento cargando
                                loadingView.setVisibility(View.GONE);
                                profileView.setVisibility(View.VISIBLE);
                            }
                        }.send("update");
                    }
                });

                // Ocultar elemento cargando y mostrar el perfil
                loadingView.setVisibility(View.GONE);
                profileView.setVisibility(View.VISIBLE);
            }
        }.send("profile");

        // Configurar barra de acción
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        Analytics.trackScreen(this, "profile");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home: onBackPressed(); return true;

            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Application.resume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Application.pause();
    }
}
