/*
 * Main screen shown after login: it reads the first stored user and company from the local
 * records, shows the company logo and a time-of-day greeting, and loads the home fragment into the
 * Mainfragment container. A navigation drawer lists menuPrincipal. Each drawer position either
 * swaps the fragment in that same container or starts another activity. When no clients are stored
 * yet, a dialog offers to open the update fragment. The back key and the last drawer entry both go
 * through sair, which asks before ending the process, while a Bundle field with setters and
 * getters holds data handed in from outside for later reading.
 */
package com.br.cybevel.mentor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.br.cybevel.mentor.adapter.MenuPrincipalAdapter;
import com.br.cybevel.mentor.fragment.AtualizarFragment;
import com.br.cybevel.mentor.fragment.ClienteListarFragment;
import com.br.cybevel.mentor.fragment.HomeFragment;
import com.br.cybevel.mentor.fragment.PedidoListarFragment;
import com.br.cybevel.mentor.fragment.PrecosListarFragment;
import com.br.cybevel.mentor.fragment.TitulosListarFragment;
import com.br.cybevel.mentor.model.Clientes;
import com.br.cybevel.mentor.model.Empresa;
import com.br.cybevel.mentor.model.Usuario;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import net.iharder.Base64;

public class Home extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    DrawerLayout drawerLayout;
    View drawerView;
    ListView drawerList;

    Context ctx;

    /**
     * Order matters: the drawer click handler switches on the item position, so index 0 is Home, 1
     * is Clientes and so on up to 8 for Sair. Inserting or reordering an entry here needs the same
     * change in that switch.
     */
    private String[] menuPrincipal = new String[] {	"Home",
                                                    "Clientes",
                                                    "Lista Clientes",
                                                    "Titulos Clientes",
                                                    "Pedidos",
                                                    "Lista Pedidos",
                                                    "Lista Preços",
                                                    "Atualizar",
                                                    "Sair"  };

    /**
     * Returns the array itself, so a caller that writes into it changes the labels this activity
     * passed to the drawer adapter.
     */
    public String[] getMenu(){
        return menuPrincipal;
    }

    MenuPrincipalAdapter arrayAdapter;

    /**
     * Holds the Bundle given to setBundle; null means nothing is held, which getActiveBundle
     * reports as false.
     */
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctx = this.getBaseContext();

        setContentView(R.layout.principal);

        TextView appUserName = findViewById(R.id.appUser);
        // Expects at least one stored Usuario, which the login screen saves before opening this
        // activity; on an empty table get(0) throws and the activity fails to start.
        Usuario user_cli = Usuario.listAll(Usuario.class).get(0);

        List<Empresa> lstEmp = Empresa.listAll(Empresa.class);
        // Only the first company record is used; without one the logo view keeps what the layout
        // gives it.
        Empresa emp = lstEmp.isEmpty() ? null : lstEmp.get(0);
        if ( emp != null ) {
            Log.v("Script", "emp == null");
            ImageView imag = findViewById(R.id.imagemLogo);
            ByteArrayInputStream image = null;
            try {
                // Base64.decode declares IOException; if it throws, the stack trace is printed and
                // image stays null.
                image = new ByteArrayInputStream(Base64.decode(emp.getImagem_base64()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap selectedImage = BitmapFactory.decodeStream( image );
            imag.setImageBitmap( selectedImage );
        }

        Time today = new Time( Time.getCurrentTimezone());
        today.setToNow();
        // The %k pattern gives the hour from 0 to 23 padded with a leading space, so trim is
        // needed before parseInt; at 9 in the morning the text is " 9" and agora becomes 9.
        int agora = Integer.parseInt( today.format( "%k" ).trim() );

        // Hours 0 to 12 give Bom dia, 13 to 18 give Boa tarde and 19 to 23 give Boa noite; for
        // example 15 fails the first test and passes 12 < 15 < 19. The empty fallback is never
        // reached for an hour in 0 to 23.
        String saudacao = (agora < 13
                                ? "Bom dia"
                                    : (agora > 12 && agora < 19)
                                        ? "Boa tarde"
                                        : (agora > 18) ? "Boa noite" : ""
                          );

        appUserName.setText( saudacao + " " + user_cli.getNome() + "."  );

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the navigation button; with the menu icon set next, pressing it reaches
        // onOptionsItemSelected, which opens the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.menu);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerView   = findViewById(R.id.drawer);

        //Instanciando Fragment HOME
        Fragment fragment = new HomeFragment();
        // Puts HomeFragment in Mainfragment on every creation of the activity, including after a
        // recreation.
        this.getSupportFragmentManager().beginTransaction().replace( R.id.Mainfragment, fragment).commit();

        //Adapter com o menu principal
        drawerList = findViewById(R.id.drawerlist);
        arrayAdapter = new MenuPrincipalAdapter (this, menuPrincipal);
        drawerList.setAdapter(arrayAdapter);


        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Closes the drawer first so the chosen screen is visible. A new transaction is
                // begun on every click, but only the fragment cases commit it.
                drawerLayout.closeDrawers();
                FragmentManager fragmentManager =  getSupportFragmentManager();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


                switch (pos) {
                    case 0:
                        fragmentTransaction.replace(R.id.Mainfragment, new HomeFragment()).commit();
                        break;

                    case 1:
                        // Positions 1 and 4 open separate activities on top of this one instead of
                        // changing the fragment.
                        Intent intentClientesTab = new Intent( getApplicationContext(), ClientesTab.class);
                        startActivity(intentClientesTab);
                        break;

                    case 2:
                        fragmentTransaction.replace(R.id.Mainfragment, new ClienteListarFragment()).commit();
                        break;
                    case 3:
                        fragmentTransaction.replace(R.id.Mainfragment, new TitulosListarFragment()).commit();
                    break;
                    case 4:
                        Intent intent = new Intent( getApplicationContext(), PedidosTab.class);
                        startActivity(intent);
                        break;
                    case 5:
                        fragmentTransaction.replace(R.id.Mainfragment, new PedidoListarFragment()).commit();
                    break;
                    case 6:
                        fragmentTransaction.replace(R.id.Mainfragment, new PrecosListarFragment()).commit();
                        break;
                    case 7:
                        fragmentTransaction.replace(R.id.Mainfragment, new AtualizarFragment()).commit();
                        break;
                    case 8:
                        // Position 8 only asks for confirmation; the app stays open if the user
                        // cancels.
                        sair();
                        break;
                }


            }
        });

        // An empty client table is taken as data not imported yet. Answering Sim loads
        // AtualizarFragment, and Cancelar leaves the home fragment in place.
        List<Clientes> listClientes =  Clientes.listAll(Clientes.class);
        if ( listClientes.size() == 0 ) {
            new AlertDialog.Builder(Home.this, R.style.AlertDialogTheme)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.app_name)
                    .setMessage("Para continuar, você deve importar os dados!")
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    getSupportFragmentManager().beginTransaction().replace(R.id.Mainfragment, new AtualizarFragment()).commit();
                                }
                       })
                    .setNegativeButton("Cancelar", null)
                    .show();
        }
    }

    /**
     * Back always opens the exit confirmation and is consumed by returning true, so back never
     * finishes the activity; other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            sair();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    public void setBundle(Bundle bundleActivity )
    {
        bundle  = bundleActivity;
    }

    public void setResetBundle()
    {
        bundle = null;
    }

    public Bundle getBundle(){
        return bundle;
    }

    /**
     * True while a Bundle is held, false after setResetBundle or before any setBundle.
     */
    public boolean  getActiveBundle(){
        if(bundle==null){
            return  false;
        }else{
            return  true;
        }
    }

    /**
     * Replaces whatever fragment occupies Mainfragment; the previous one is not added to the back
     * stack.
     */
    public void setFragment(Fragment fragment)
    {
        this.getSupportFragmentManager().beginTransaction().replace( R.id.Mainfragment, fragment).commit();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every action-bar item, including the navigation icon, opens the drawer; returning false
        // lets normal menu processing continue.
        drawerLayout.openDrawer(drawerView);
        return false;
    }


    public  void sair() {
        new AlertDialog.Builder(Home.this, R.style.AlertDialogTheme )
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.app_name)
                .setMessage("Deseja realmente sair do sistema?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sim ends the whole process with status 0 rather than only finishing this
                        // activity, so every screen of the app closes at once.
                        System.runFinalization();
                        System.exit(0);
                    }

                })
                .setNegativeButton("Cancelar", null)
                .show();
    }
    @Override
    public void onClick(View v) {
    }
}
