package com.br.cybevel.mentor.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.br.cybevel.mentor.ClientesTab;
import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.model.ContatosCliente;
import com.br.cybevel.mentor.utils.DateUtils;
import com.br.cybevel.mentor.utils.Mask;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Calendar;
import java.util.List;

// ContatosClienteFragment extends Fragment to provide contact details for a client
public class ContatosClienteFragment extends Fragment {
    // `rootview` holds the top-level view of the fragment, used for finding views by ID
    View rootview;
    // `contatosBundle` stores the bundled data passed to the fragment, typically containing the client's primary key
    Bundle contatosBundle;
    // `con` holds the loaded ContatosCliente (contact) object
    ContatosCliente con;

    // Date picker listener to set the chosen date into the txtDtNascimento EditText
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // The picker reports months starting at 0, so January arrives as 0 and is written as 1.
        // Day and month are not zero-padded, so day 5 shows as "5".
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Build a date string in the form d/m/yyyy
            String date = String.valueOf(dayOfMonth) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year);
            // Display the date string in the txtDtNascimento field
            ((EditText) rootview.findViewById(R.id.txtDtNascimento)).setText(date);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the contact layout into the rootview so we can access the fields
        rootview = inflater.inflate(R.layout.cliente_contatos, container, false);

        // Fetch and apply a formatting mask to the telefone field
        EditText telefone = (EditText) rootview.findViewById(R.id.txtTelefoneContato);
        // The number input type limits the keyboard to digits, and the mask adds the brackets and
        // dash.
        telefone.setInputType(InputType.TYPE_CLASS_NUMBER);
        telefone.addTextChangedListener(Mask.insert("(##)#####-####", telefone));

        // Fetch and apply a formatting mask to the nextel field
        EditText nextel = (EditText) rootview.findViewById(R.id.txtNextel);
        nextel.setInputType(InputType.TYPE_CLASS_NUMBER);
        nextel.addTextChangedListener(Mask.insert("(##)#####-####", nextel));

        // Fetch and apply a formatting mask to the celular1 field
        EditText celular1 = (EditText) rootview.findViewById(R.id.txtCelular1);
        celular1.setInputType(InputType.TYPE_CLASS_NUMBER);
        celular1.addTextChangedListener(Mask.insert("(##)#####-####", celular1));

        // Fetch and apply a formatting mask to the celular2 field
        EditText celular2 = (EditText) rootview.findViewById(R.id.txtCelular2);
        celular2.setInputType(InputType.TYPE_CLASS_NUMBER);
        celular2.addTextChangedListener(Mask.insert("(##)#####-####", celular2));

        // Fetch and apply a formatting mask to the celular3 field
        EditText celular3 = (EditText) rootview.findViewById(R.id.txtCelular3);
        celular3.setInputType(InputType.TYPE_CLASS_NUMBER);
        celular3.addTextChangedListener(Mask.insert("(##)#####-####", celular3));

        // Date picker setup for selecting a birth date for the contact
        final Calendar cal = Calendar.getInstance();

        // Declared final so the click listener can capture it. The loaded birth date is also
        // written to this field.
        final EditText txtDtNascimento = (EditText) rootview.findViewById(R.id.txtDtNascimento);
        txtDtNascimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Use the calendar's current date
                cal.add(Calendar.MONTH, 0);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                // Show a DatePickerDialog with a custom theme
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.AlertDialogTheme, mDateSetListener, year, month, day);
                dialog.show();
            }
        });

        // Get the Activity that hosts this fragment and retrieve the passed Bundle, which contains client ID
        ClientesTab mainActivity = (ClientesTab) getActivity();

        // Without a bundle this is a new client, and every field is left blank.
        if (mainActivity.getBundle() != null) {
            // retrieve the bundle (contains the pk_cliente)
            contatosBundle = mainActivity.getBundle();

            // Debug: count all ContatosCliente entries just to log total
            List<ContatosCliente> ca = Select.from(ContatosCliente.class).list();
            Log.v("Contatos Geral?:", "qtd=" + ca.size());

            // Query for contact(s) linked to this client using pk_cliente
            ca = Select.from(ContatosCliente.class)
                    .where(Condition.prop("fkcliente").eq(contatosBundle.getString("pK_cliente")))
                    .list();

            // Debug: log number of contacts found
            Log.v("Contatos:", "qtd=" + ca.size() + " pk=" + contatosBundle.getString("pK_cliente"));

            // If at least one contact found, populate the UI fields with the first contact found
            if (ca.size() > 0) {
                con = ca.get(0); // Use the first contact only

                ((EditText) rootview.findViewById(R.id.txtContato)).setText(con.getNome());

                // Populate birthdate if available
                if (con.getData_nascimento() != null) {
                    Log.e("Log", "data: " + con.getData_nascimento());
                    // The stored value is reformatted by DateUtils.formatDateStr for display,
                    // while the picker writes d/m/yyyy directly.
                    txtDtNascimento.setText(DateUtils.formatDateStr(con.getData_nascimento()));
                }

                // The masks were attached above, so loaded phone numbers pass through the same
                // watchers as typed ones.
                telefone.setText(con.getTelefone());

                ((EditText) rootview.findViewById(R.id.txtRamal)).setText(con.getRamal());

                nextel.setText(con.getNextel());
                celular1.setText(con.getCelular1());
                ((EditText) rootview.findViewById(R.id.txtOperadora1)).setText(con.getOperadora1());
                celular2.setText(con.getCelular2());
                ((EditText) rootview.findViewById(R.id.txtOperadora2)).setText(con.getOperadora2());
                celular3.setText(con.getCelular3());
                ((EditText) rootview.findViewById(R.id.txtOperadora3)).setText(con.getOperadora3());

                // Populate additional email/other fields
                ((EditText) rootview.findViewById(R.id.txtNFEXML)).setText(con.getEmail_nfe_mais_xml());
                ((EditText) rootview.findViewById(R.id.txtNFE)).setText(con.getEmail_nfe());
                ((EditText) rootview.findViewById(R.id.txtMSN)).setText(con.getMsn());
                ((EditText) rootview.findViewById(R.id.txtObservacao)).setText(con.getObservacao());
            }
        }

        // Return the fully prepared view for the fragment to display
        return (rootview);
    }
}
