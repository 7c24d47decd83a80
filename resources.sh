# Unpacks the AARs, their classes but Material's snackbar (stubs/) into target/classes; aapt 1 makes R and the APK.
set -e
cd target/aar
rm -rf */
for a in *.aar; do unzip -q "$a" -d "${a%.aar}"; done
for j in */classes.jar; do unzip -qo "$j" -x 'com/google/android/material/snackbar/*' -d ../classes; done
# aapt2-only forms
sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's|"@id/|"@+id/|g' */res/values*/*.xml */res/layout*/*.xml
cd ../..
mkdir -p target/gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $(printf ' -S %s' target/aar/*/res) \
    -A src/main/assets --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' target/aar/*/AndroidManifest.xml | paste -sd:) \
    -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/resources.ap_
