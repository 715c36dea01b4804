package com.calnotro.chat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnotro.R;
import com.calnotro.helpers.Analytics;
import com.calnotro.helpers.Announcements;
import com.calnotro.helpers.Application;
import com.calnotro.helpers.Monetize;
import com.calnotro.helpers.Rate;
import com.calnotro.helpers.Utils;
import com.calnotro.models.Message;
import com.calnotro.server.Request;
import com.calnotro.server.Response;
import com.calnotro.server.Server;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import retrofit.RetrofitError;

public class ChatActivity extends Activity {


    private static final String TAG = ChatActivity.class.getName();
    private static final int POLLING_HOT = 1000;
    private static final int POLLING_COLD = 10000;
    private static final int POLLING_STEP = 500;

    private Handler mReceivers = new Handler();
    private Runnable mReceiver;
    private Runnable mSender;
    private Handler mInterstitialWorker = new Handler();
    private Runnable mInterstitialRunnable;

    private int mPolling = 0;
    private long mOffset = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Application.resume();

        setContentView(R.layout.chat);

        // Referenciar elementos de la interfaz de usuario
        final RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loading);
        final ScrollView scrollerView = (ScrollView) findViewById(R.id.scroller);
        final LinearLayout messagesView = (LinearLayout) findViewById(R.id.messages);
        final EditText messageView = (EditText) findViewById(R.id.message);
        final ImageButton sendView = (ImageButton) findViewById(R.id.send);
        final ProgressBar sendingView = (ProgressBar) findViewById(R.id.sending);

        // Descargar mensajes nuevos desde el servidor
        mReceiver = new Runnable()
        {
            @Override
            public void run()
            {
                new Request<List<Message>>(ChatActivity.this)
                {
                    @Override
                    public Response<List<Message>> create(final Context context)
                    {
                        Log.d(TAG, "On create request of chat receiver.");
                        return Server.get(context).messagesReceive(Application.getDevice(context), Application.getTrend(context), mOffset);
                    }

                    @Override
                    public void success(final Context context, final List<Message> data)
                    {
                        Log.d(TAG, "On success request of chat receiver.");
                        // Verificar que hay nuevos mensajes
                        if(data.size() > 0)
                        {
                            // Formato de hora para todos
                            final SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                            format.setTimeZone(TimeZone.getDefault());

                            // Agregar mensajes a la interfaz de usuario
                            for(final Message message : data)
                            {
                                int kind;
                                switch(message.type) {
                                    case "admin": kind = R.layout.chat_admin; break;
                                    case "personal": kind = R.layout.chat_personal; break;
                                    case "user": kind = R.layout.chat_fans; break;
                                    default:
                                        kind = R.layout.chat_fans;
                                        Utils.log("CHAT", "Invalid message type '" + message.type + "'");
                                        break;
                                }

                                // Crear vista para mensaje y referenciar sus elementos
                                View view = View.inflate(ChatActivity.this, kind, null);
                                TextView userView = (TextView) view.findViewById(R.id.user);
                                TextView textView = (TextView) view.findViewById(R.id.text);
                                TextView timeView = (TextView) view.findViewById(R.id.created);

                                // Crear etiqueta para usuario
                                String user = message.user.name;
                                if(message.user.genre != null || message.user.age != null)
                                {
                                    user += " (";
                                    if(message.user.genre != null)
                                        user += message.user.genre.substring(0, 1).toUpperCase();
                                    if(message.user.age != null)
                                        user += "" + message.user.age;
                                    user += ")";
                                }

                                // Escribir datos del mensaje
                                userView.setText(user);
                                textView.setText(message.text);
                                timeView.setText(format.format(message.created * 1000));

                                // Adicionar mensaje al chat
                                messagesView.addView(view);
                                mOffset = (mOffset < message.id)? message.id : mOffset;
                            }

                            // Mostrar el último mensaje
                            final boolean showLastMessage = scrollerView.getBottom() - (scrollerView.getHeight() + scrollerView.getScrollY()) == 0;
                            if(showLastMessage)
                            {
                                scrollerView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollerView.fullScroll(View.FOCUS_DOWN);
                                    }
                                });
                            }

                            // Polling para descargar mensajes
                            mPolling = POLLING_HOT;
                        }

                        scrollerView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void complete(final Context context, final Response<List<Message>> data)
                    {
                        Log.d(TAG, "On complete request of chat receiver.");
                        if(!isFinishing())
                        {
                            // Polling para descargar mensajes
                            Utils.log("CHAT", "Syncing: " + mPolling + "ms");
                            mReceivers.removeCallbacksAndMessages(null);
                            mReceivers.postDelayed(mReceiver, mPolling);
                            mPolling = Math.min(mPolling + POLLING_STEP, POLLING_COLD);
                        }
                    }

                    @Override
                    public void error(final Context context, final String message)
                    {
                        Log.e(TAG, "On request error of chat receiver. Error is " + message);
                        super.error(context, message);
                    }

                    @Override
                    public void failure(final Context context, final RetrofitError exception)
                    {
                        Log.e(TAG, "On request failed of chat receiver. Error is " + exception);
                        super.failure(context, exception);
                    }
                }.send("receive");
            }
        };

        // Enviar el mensaje escrito al servidor y mostrar el progreso del envío
        mSender = new Runnable()
        {
            @Override
            public void run()
            {
                sendView.setVisibility(View.GONE);
                sendingView.setVisibility(View.VISIBLE);

                // Deslizar hasta final del chat
                scrollerView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        scrollerView.fullScroll(View.FOCUS_DOWN);
                    }
                });

                // Obtener contenido del mensaje a enviar
                final String text = messageView.getText().toString();
                messageView.setText("");

                // Enviar solicitud al servidor
                new Request<Void>(ChatActivity.this)
                {
                    @Override
                    public Response<Void> create(final Context context)
                    {
                        Log.d(TAG, "On success request of chat sender.");
                        return Server.get(context).messagesSend(Application.getDevice(context), Application.getTrend(context), text);
                    }

                    @Override
                    public void success(final Context context, final Void data)
                    {
                        Log.d(TAG, "On success request of chat sender.");
                        // Descargar y mostrar mensaje enviado
                        mReceiver.run();
                        Analytics.trackEvent(ChatActivity.this, "chat", "send", true);
                    }

                    @Override
                    public void error(final Context context, final String message)
                    {
                        Log.e(TAG, "On request error of chat sender. Error is " + message);
                        Utils.announce(ChatActivity.this, R.string.chat_send_error);
                    }

                    @Override
                    public void complete(final Context context, final Response<Void> data)
                    {
                        Log.d(TAG, "On complete request of chat sender.");
                        sendingView.setVisibility(View.GONE);
                        sendView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void failure(Context context, RetrofitError exception)
                    {
                        Log.e(TAG, "On request failure of chat receiver. Error is "+ exception);
                        super.failure(context, exception);
                    }
                }.send("send");
            }
        };

        // Atender el enter en el teclado virtual
        messageView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_SEND)
                {
                    // Enviar el mensaje al servidor
                    if(sendingView.getVisibility() != View.VISIBLE && !messageView.getText().toString().isEmpty())
                        mSender.run();
                    return true;
                }
                return false;
            }
        });

        // Habilitar ó deshabilitar botón de enviar
        // si mensaje esta vacio no puede enviar mensaje
        messageView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
            {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
            {
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
                sendView.setEnabled(!s.toString().isEmpty());
            }
        });
        sendView.setEnabled(false);

        // Ocultar teclado al navegar por el chat
        messagesView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Ocultar el teclado virtual
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // Mostrar el último mensaje cuando cambie el tamaño de la lista de mensajes
        messagesView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                scrollerView.fullScroll(View.FOCUS_DOWN);
            }
        });

        // Interpretador para botón de enviar y llama a la solicitud al servidor para enviar el mensaje
        sendView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                mSender.run();
            }
        });

        // Descargar mensajes
        mReceiver.run();

        //Estado del anuncio
        final ViewGroup announcementView = (ViewGroup) findViewById(R.id.announcement);
        Server.onReadyListener(new Runnable()
        {
            @Override
            public void run()
            {
                Announcements.init(ChatActivity.this, "chat", announcementView, 0);
            }
        });

        //Para la aparición de Publicidad si hay
        Monetize.AdWorker worker = Monetize.loadBanner(this, "chat", R.string.admob_chat_banner, (LinearLayout) findViewById(R.id.banner));
        worker.show();

        // Mostrar publicidad intersticial en el intervalo establecido
        final int intervals = getResources().getInteger(R.integer.chat_interstitial_intervals);
        final Monetize.AdWorker interstitial = Monetize.loadInterstitial(this, "chat", 0, R.string.admob_chat_interstitial);
        mInterstitialRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                interstitial.show();
                mInterstitialWorker.postDelayed(mInterstitialRunnable, intervals * 1000);
            }
        };
        mInterstitialWorker.postDelayed(mInterstitialRunnable, intervals * 1000);

        //Boton de navegación arriba
        final ActionBar actionBar = getActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //Google Analytics
        Analytics.trackScreen(this, "chat", true);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Adicionar botones a la barra de navegación
        getMenuInflater().inflate(R.menu.chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_store: Utils.showStore(this); return true; // Mostrar tienda

            case R.id.action_facebook: Utils.share(this); return true; // Compartir

            case R.id.action_rate: Rate.show(this, true, null, null); return true; //Calificar este app

            case R.id.action_profile:
            {
                final Intent intent = new Intent(this, ProfileActivity.class); // Abrir el perfil de usuario
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }
            return true;

            case android.R.id.home: onBackPressed(); return true;

            default: return super.onOptionsItemSelected(item);
        }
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

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mReceivers.removeCallbacksAndMessages(null);
        mInterstitialWorker.removeCallbacksAndMessages(null);
    }
}
